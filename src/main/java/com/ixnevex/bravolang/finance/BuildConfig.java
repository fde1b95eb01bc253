package com.ixnevex.bravolang.finance;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}
