package com.example.appleshoping;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
