package com.symedor.survey;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
