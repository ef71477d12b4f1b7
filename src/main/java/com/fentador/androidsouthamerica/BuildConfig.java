package com.fentador.androidsouthamerica;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
