/*
 * Stand-in for the MSA device-identifier SDK (com.bun.miitmdid), which no public Maven repository
 * serves. The real SDK asks the phone maker's identifier service for the OAID (an anonymous,
 * resettable device id). This stand-in plays that service: it creates a random UUID once, keeps it
 * in its own preferences file and hands it out from then on. Like the real SDK, InitSdk returns
 * INIT_ERROR_RESULT_DELAY and delivers the ids later, on the main thread.
 */
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public class MdidSdkHelper {

    /** The result comes later through the listener */
    public static final int INIT_ERROR_RESULT_DELAY = 1008614;
    /** Bad call: no context or no listener */
    public static final int INIT_HELPER_CALL_ERROR = 1008615;

    private static final String PREFS = "msa_identifier_service";

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        if (context == null || listener == null) {
            return INIT_HELPER_CALL_ERROR;
        }
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).putString("aaid", UUID.randomUUID().toString()).apply();
        }
        final Supplier supplier = new Supplier(oaid, prefs.getString("aaid", ""), context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnSupport(true, supplier);
            }
        });
        return INIT_ERROR_RESULT_DELAY;
    }

    private static class Supplier implements IdSupplier {
        private final String mOaid;
        private final String mAaid;
        private final String mVaid;

        Supplier(String oaid, String aaid, String packageName) {
            mOaid = oaid;
            mAaid = aaid;
            mVaid = UUID.nameUUIDFromBytes((oaid + packageName).getBytes()).toString();
        }

        @Override
        public boolean isSupported() {
            return true;
        }

        @Override
        public boolean isLimited() {
            return false;
        }

        @Override
        public String getOAID() {
            return mOaid;
        }

        @Override
        public String getVAID() {
            return mVaid;
        }

        @Override
        public String getAAID() {
            return mAaid;
        }
    }
}
