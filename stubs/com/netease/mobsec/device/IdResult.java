/*
 * Stand-in for NetEase's device SDK class IdResult (com.netease.mobsec.device), which the first
 * commit lacks: an id read from a system service with the flag the service reports beside it.
 */
package com.netease.mobsec.device;

public class IdResult {

    public final String id;
    public final boolean limited;

    public IdResult(String id, boolean limited) {
        this.id = id;
        this.limited = limited;
    }

    @Override
    public String toString() {
        return "IdResult{id=" + id + ", limited=" + limited + "}";
    }
}
