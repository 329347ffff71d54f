package com.almefen.client;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
