/*
 * Stand-in for MobTech's MobSDK entry (com.mob.MobSDK), which no public Maven repository serves.
 * It keeps the context handed to init; the ShareSDK stand-in starts its share intents from it.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }

    /** The context given to init, or null before init */
    public static Context getContext() {
        return sContext;
    }
}
