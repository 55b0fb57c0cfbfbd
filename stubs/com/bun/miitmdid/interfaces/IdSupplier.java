/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid): the identifiers of the device.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    boolean isLimited();

    String getOAID();

    String getVAID();

    String getAAID();
}
