/*
 * Stand-in for the one-click login SDK's result callback (com.ixrenix.jiyansdk.utils.CompletionCallback):
 * either the data or the error is set.
 */
package com.ixrenix.jiyansdk.utils;

public interface CompletionCallback {

    <T> void handler(T data, JiYanException error);
}
