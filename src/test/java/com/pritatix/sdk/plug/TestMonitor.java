package com.pritatix.sdk.plug;

import com.pritatix.sdk.plug.base.MonitorPlug;

import java.util.ArrayList;
import java.util.List;

/** A game's own monitor plug-in, found by PlugManager by name when the properties list it. */
public class TestMonitor extends MonitorPlug {

    static final List<String> EVENTS = new ArrayList<>();

    @Override
    public void eventReport(String key, String data) {
        EVENTS.add(key + "=" + data);
    }

    @Override
    public void login(String data) {
        EVENTS.add("login");
    }
}
