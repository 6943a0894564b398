package com.jalvetra.inf.api.common;

/**
 * Interface fields are implicitly public static final, so these modifiers change nothing.
 */
public interface Constants {
  public static final String PARAMS_KEY = "key";
  public static final String PARAMS_MAC = "mac";
}
