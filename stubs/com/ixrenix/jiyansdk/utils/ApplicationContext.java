/*
 * Stand-in for the one-click login SDK's holder of the application context
 * (com.ixrenix.jiyansdk.utils.ApplicationContext), which no public Maven repository serves. The SDK
 * keeps the context here when it is initialised; its helpers (e.g. CellularTransport) read it.
 */
package com.ixrenix.jiyansdk.utils;

import android.content.Context;

public class ApplicationContext {

    public static Context context;
}
