package com.example.doemo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
