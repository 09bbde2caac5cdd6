package com.dalbenor.digitaldementia;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
