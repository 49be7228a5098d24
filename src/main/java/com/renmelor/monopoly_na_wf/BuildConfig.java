package com.renmelor.monopoly_na_wf;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
