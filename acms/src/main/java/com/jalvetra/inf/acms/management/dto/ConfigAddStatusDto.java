/*
 * Serializable answer from add in HessianConfigManagerService: an allow flag, an operation id and
 * a string map.
 */
package com.jalvetra.inf.acms.management.dto;

import java.io.Serializable;
import java.util.HashMap;

public class ConfigAddStatusDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private boolean allow;
	private long operationId;

	/**
	 * Starts empty, so the no-arg and two-argument constructors give callers a usable map; the
	 * getter returns this same instance, so a caller's changes show in the DTO.
	 */
	private HashMap<String, String> existingMap = new HashMap<String, String>();

	public ConfigAddStatusDto() {
	}

	public ConfigAddStatusDto(boolean allow, long operationId) {
		this.allow = allow;
		this.operationId = operationId;
	}

	public ConfigAddStatusDto(boolean allow, long operationId,
			HashMap<String, String> existingMap) {
		this.allow = allow;
		this.operationId = operationId;
		this.existingMap = existingMap;
	}

	public boolean isAllow() {
		return allow;
	}

	public void setAllow(boolean allow) {
		this.allow = allow;
	}

	public long getOperationId() {
		return operationId;
	}

	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}

	public HashMap<String, String> getExistingMap() {
		return existingMap;
	}

	public void setExistingMap(HashMap<String, String> existingMap) {
		this.existingMap = existingMap;
	}
}
