/*
 * Stand-in for the one-click login SDK's network helper (com.ixrenix.jiyansdk.utils.NetworkInfo):
 * the carrier is read from the SIM operator code (MCC + MNC) as the SDK does.
 */
package com.ixrenix.jiyansdk.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class NetworkInfo {

    private NetworkInfo() {
    }

    public static OperatorType getOperatorType(Context context) {
        String operator = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getSimOperator() != null) {
                operator = tm.getSimOperator();
            }
        } catch (Exception e) {
            return OperatorType.UNKNOWN;
        }
        switch (operator) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return OperatorType.MOBILE;
            case "46001":
            case "46006":
            case "46009":
                return OperatorType.UNICOM;
            case "46003":
            case "46005":
            case "46011":
                return OperatorType.TELECOM;
            default:
                return OperatorType.UNKNOWN;
        }
    }
}
