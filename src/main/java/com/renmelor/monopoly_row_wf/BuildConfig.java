package com.renmelor.monopoly_row_wf;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
