/*
 * Stand-in for the one-click login SDK's carrier type (com.ixrenix.jiyansdk.utils.OperatorType).
 */
package com.ixrenix.jiyansdk.utils;

public enum OperatorType {
    MOBILE, UNICOM, TELECOM, UNKNOWN;

    /**
     * "mobile", "unicom" or "telecom"; "" for an unknown carrier (one-click login not supported)
     */
    public static String getString(OperatorType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case MOBILE:
                return "mobile";
            case UNICOM:
                return "unicom";
            case TELECOM:
                return "telecom";
            default:
                return "";
        }
    }
}
