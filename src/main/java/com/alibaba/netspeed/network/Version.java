/*
 * Reports the library version as a fixed string literal.
 */
package com.alibaba.netspeed.network;

public class Version {
    static public String getVersion(){
        return "0.0.1.75";
    }
}
