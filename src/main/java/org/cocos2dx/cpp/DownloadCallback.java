/*
 * Receives a success or failure message from an asynchronous SDKTools operation.
 */
package org.cocos2dx.cpp;

interface DownloadCallback {
    void onSuccess(String result);
    void onFailure(String result);
}
