/*
 * A Serializable class with no fields or methods, so instances carry no data.
 */
package com.jalvetra.inf.acms.management.dto;

import java.io.Serializable;

public class ValueNodeInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;
}
