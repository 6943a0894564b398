/*
 * Records one change to one config key as operation, key, old value and new value. The fields are
 * set only in the constructor and read through getters. It is Serializable so it can travel inside
 * report objects such as MemoryDatasInfoDto.
 */
package com.jalvetra.inf.acms.client.core;

import java.io.Serializable;

/**
 * 一个配置项的一次变更：key、变更前的值、变更后的值以及操作类型
 */
public class ChangedConfig implements Serializable {

	private static final long serialVersionUID = 1L;

	private String configKey;
	private String oldValue;
	private String newValue;
	private ConfigOperation operation;

	public ChangedConfig(String configKey, String oldValue, String newValue,
			ConfigOperation operation) {
		this.configKey = configKey;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.operation = operation;
	}

	public String getConfigKey() {
		return configKey;
	}

	public String getOldValue() {
		return oldValue;
	}

	public String getNewValue() {
		return newValue;
	}

	public ConfigOperation getOperation() {
		return operation;
	}

	@Override
	public String toString() {
		// Prints, for example, "Update db.url -> " style text as "Update db.url: u1 -> u2"; for an
		// Add the old value prints as null.
		return operation + " " + configKey + ": " + oldValue + " -> " + newValue;
	}
}
