package com.welnotor.nightvisioncamera;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
