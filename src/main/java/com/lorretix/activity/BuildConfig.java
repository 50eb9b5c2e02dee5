package com.lorretix.activity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
