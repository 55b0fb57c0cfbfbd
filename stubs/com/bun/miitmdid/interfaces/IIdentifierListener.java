/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no public Maven repository
 * serves: the result listener of MdidSdkHelper.InitSdk.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier idSupplier);
}
