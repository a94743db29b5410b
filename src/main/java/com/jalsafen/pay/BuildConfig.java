package com.jalsafen.pay;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
