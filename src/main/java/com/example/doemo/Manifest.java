/*
 * Holds the app's custom push message permission name as a constant.
 */
package com.example.doemo;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.example.doemo.permission.JPUSH_MESSAGE";
    }
}
