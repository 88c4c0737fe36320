package com.tellatec.zombie;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
