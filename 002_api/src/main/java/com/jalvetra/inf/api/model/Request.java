package com.jalvetra.inf.api.model;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 固定数据类型
 */
public class Request extends LinkedHashMap<String, String> implements Serializable {
  /**
   * A fixed UID keeps serialized forms compatible, and LinkedHashMap preserves entry insertion
   * order.
   */
  private static final long serialVersionUID = -7468155554712081950L;
}
