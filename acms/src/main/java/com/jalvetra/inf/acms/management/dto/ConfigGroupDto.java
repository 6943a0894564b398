/*
 * Serializable batch passed to add, update and delete: an online id plus the ConfigDto rows it
 * applies to.
 */
package com.jalvetra.inf.acms.management.dto;

import java.io.Serializable;
import java.util.List;

public class ConfigGroupDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String onlineId;

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	public List<ConfigDto> getConfigList() {
		return configList;
	}

	public void setConfigList(List<ConfigDto> configList) {
		this.configList = configList;
	}

	/**
	 * Package-private and null after the no-arg constructor, so readers must check it before
	 * iterating.
	 */
	List<ConfigDto> configList;

	public ConfigGroupDto() {
	}

	public ConfigGroupDto(String onlineId, List<ConfigDto> configList) {
		this.onlineId = onlineId;
		this.configList = configList;
	}

}
