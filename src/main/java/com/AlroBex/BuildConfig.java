package com.AlroBex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
