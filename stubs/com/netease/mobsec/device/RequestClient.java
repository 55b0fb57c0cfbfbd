/*
 * Stand-in for NetEase's device SDK class RequestClient (com.netease.mobsec.device), which the first
 * commit lacks: the token server's address and timeout, and the post that sends a request to it.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.io.IOException;

public class RequestClient {

    public final Context context;
    public final String url;
    public final int timeout;

    private final HttpTransport transport = new HttpTransport();

    public RequestClient(Context context, String url, int timeout) {
        this.context = context;
        this.url = url;
        this.timeout = timeout;
    }

    /**
     * The SDK's hidden strings go through here. Nothing is decoded: the characters come back as
     * they are (an empty array gives "").
     */
    public static String decodeString(char[] chars, String key) {
        return new String(chars);
    }

    /** Posts the payload to url and answers the reply text */
    public String post(byte[] payload, String url) throws IOException {
        return transport.post(url, payload, timeout);
    }
}
