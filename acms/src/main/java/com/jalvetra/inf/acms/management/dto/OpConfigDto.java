/*
 * ConfigDto row tagged with a ConfigOperation and an online id; it is the element type that
 * checkOpConfigs and importOpConfigs take.
 */
package com.jalvetra.inf.acms.management.dto;

import com.jalvetra.inf.acms.client.core.ConfigOperation;

import java.io.Serializable;
import java.util.Date;

/**
 * equals is inherited from ConfigDto, so two instances that differ only in optype or onlineId
 * compare equal.
 */
public class OpConfigDto extends ConfigDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Left out of hashCode as well, which also comes from ConfigDto, so a HashSet of these keeps
	 * one entry per row whatever the operation.
	 */
	private ConfigOperation optype;
	private String onlineId;

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	public ConfigOperation getOptype() {
		return optype;
	}

	public void setOptype(ConfigOperation optype) {
		this.optype = optype;
	}

	public OpConfigDto() {
	}

	/**
	 * Turns the optype text into a ConfigOperation through ConfigOperation.valueOf, so the string
	 * must be one that method accepts; lastUpdateTime stays null.
	 */
	public OpConfigDto(String productId, String configKey, String configValue,
			String configDesc, boolean crypted, String optype, String onlineId) {
		super(productId, configKey, configValue, configDesc, crypted);
		this.optype = ConfigOperation.valueOf(optype);
		this.onlineId = onlineId;
	}

	/**
	 * Same as the seven-argument constructor, but passes lastUpdateTime to the ConfigDto Date
	 * constructor.
	 */
	public OpConfigDto(String productId, String configKey, String configValue,
			String configDesc, Date lastUpdateTime, boolean crypted,
			String optype, String onlineId) {
		super(productId, configKey, configValue, configDesc, lastUpdateTime,
				crypted);
		this.optype = ConfigOperation.valueOf(optype);
		this.onlineId = onlineId;
	}
}
