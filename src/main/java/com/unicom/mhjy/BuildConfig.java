package com.unicom.mhjy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
