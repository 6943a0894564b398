/*
 * Declares a serializable string map that iterates in insertion order.
 */
package com.jalvetra.inf.api.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 固定数据类型
 */
public class Request extends LinkedHashMap<String, String> implements Serializable {
  /**
   * A fixed serial ID keeps serialized forms compatible.
   */
  private static final long serialVersionUID = -7468155554712081950L;
}
