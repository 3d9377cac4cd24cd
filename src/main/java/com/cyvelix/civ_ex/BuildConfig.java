package com.cyvelix.civ_ex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
