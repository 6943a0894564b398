/*
 * Shared string constants giving the names of two parameters.
 */
package com.jalvetra.inf.api.common;

public interface Constants {
  public static final String PARAMS_KEY = "key";
  public static final String PARAMS_MAC = "mac";
}
