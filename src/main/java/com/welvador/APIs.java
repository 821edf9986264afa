/*
 * Exposes three calls of the native "apis" library to Java: loadLib must run once before any of
 * them, and each public wrapper passes its strings unchanged to a private native method and
 * returns the bytes it yields.
 */
package com.welvador;

import java.io.IOException;

public class APIs {

    public static void loadLib() {
        System.loadLibrary("apis");
    }

    public static byte[] Login(String uid, String pwd, String from) throws IOException {
        return login(uid, pwd, from);
    }

    public static byte[] GetMyClasses(String uid) throws IOException {
        return getMyClasses(uid);
    }

    public static byte[] GetWeijiaoyu(String schoolId, String userType, String time) throws IOException {
        return getWeiJiaoYu(schoolId, userType, time);
    }

    private static native byte[] login(String uid, String pwd, String from);

    private static native byte[] getMyClasses(String uid);

    private static native byte[] getWeiJiaoYu(String schoolId, String userType, String time);
}
