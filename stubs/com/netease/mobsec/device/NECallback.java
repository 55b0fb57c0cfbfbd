/*
 * Stand-in for NetEase's device SDK interface NECallback (com.netease.mobsec.device), which the
 * first commit lacks: receives the result of an asynchronous token request on the main thread.
 */
package com.netease.mobsec.device;

import com.netease.mobsec.xs.network.Result;

public interface NECallback {

    void onResult(Result result);
}
