/*
 * Stand-in for the engine side of the game's SDK adapter (org.cocos2dx.cpp.MySdkAdp): in the game
 * these receivers are native methods of the Cocos2d-x C++ code, which is absent here. Each one
 * records what the Java side hands it, with the thread it arrived on, so the run can be inspected.
 */
package org.cocos2dx.cpp;

import java.util.ArrayList;
import java.util.List;

public class MySdkAdp {

    /** One call of a native receiver */
    public static final class NativeCall {
        /** receiver name, e.g. "nativeOnLoginResult" */
        public final String method;
        /** slash form of the adapter class that sent it (null for the clipboard receiver) */
        public final String className;
        public final int code;
        public final String data;
        /** name of the thread the call arrived on */
        public final String thread;

        NativeCall(String method, String className, int code, String data) {
            this.method = method;
            this.className = className;
            this.code = code;
            this.data = data;
            this.thread = Thread.currentThread().getName();
        }

        @Override
        public String toString() {
            return method + "(" + className + ", " + code + ", " + data + ") on " + thread;
        }
    }

    private static final List<NativeCall> CALLS = new ArrayList<>();

    public static void nativeOnLoginResult(String className, int code, String data) {
        record("nativeOnLoginResult", className, code, data);
    }

    public static void nativeOnLogoutResult(String className, int code, String data) {
        record("nativeOnLogoutResult", className, code, data);
    }

    public static void nativeOnPayResult(String className, int code, String data) {
        record("nativeOnPayResult", className, code, data);
    }

    public static void nativeOnCommonResult(String className, int code, String data) {
        record("nativeOnCommonResult", className, code, data);
    }

    public static void nativeOnGetContentFromClipboardResult(String content) {
        record("nativeOnGetContentFromClipboardResult", null, 0, content);
    }

    private static void record(String method, String className, int code, String data) {
        synchronized (CALLS) {
            CALLS.add(new NativeCall(method, className, code, data));
            CALLS.notifyAll();
        }
    }

    /** The calls received so far, oldest first */
    public static List<NativeCall> calls() {
        synchronized (CALLS) {
            return new ArrayList<>(CALLS);
        }
    }

    /** The last call of the named receiver, or null */
    public static NativeCall last(String method) {
        synchronized (CALLS) {
            for (int i = CALLS.size() - 1; i >= 0; i--) {
                if (CALLS.get(i).method.equals(method)) {
                    return CALLS.get(i);
                }
            }
            return null;
        }
    }

    /** Forgets the recorded calls (the engine restarted) */
    public static void clearCalls() {
        synchronized (CALLS) {
            CALLS.clear();
        }
    }
}
