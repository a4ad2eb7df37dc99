package com.fennebex.xingfu;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
