/*
 * Serializable configuration row; equals and hashCode rest on the same five fields, so these rows
 * can serve as keys in hash-based collections.
 */
package com.jalvetra.inf.acms.management.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

public class ConfigDto implements Serializable {

	private static final long serialVersionUID = 1L;
	private long id;
	private String productId;
	private String configKey;
	private String configValue;
	private String configDesc;
	/**
	 * No constructor sets this, so it stays false until setAllowed is called.
	 */
	private boolean allowed;
	/**
	 * Only the two constructors taking a boolean change this, so a row built with the
	 * four-argument or Date constructor counts as not crypted in equals.
	 */
	private boolean crypted = false;
	private Date lastUpdateTime;

	public ConfigDto() {
	}

	public ConfigDto(String productId, String configKey, String configValue,
			String configDesc) {
		this.productId = productId;
		this.configKey = configKey;
		this.configValue = configValue;
		this.configDesc = configDesc;
	}

	public ConfigDto(String productId, String configKey, String configValue,
			String configDesc, boolean crypted) {
		// Chains to the four-argument constructor, so lastUpdateTime stays null here.
		this(productId, configKey, configValue, configDesc);
		this.crypted = crypted;
	}

	/**
	 * Assigns the four text fields itself rather than chaining, and leaves crypted at its default
	 * false.
	 */
	public ConfigDto(String productId, String configKey, String configValue,
			String configDesc, Date lastUpdateTime) {
		this.productId = productId;
		this.configKey = configKey;
		this.configValue = configValue;
		this.configDesc = configDesc;
		this.lastUpdateTime = lastUpdateTime;
	}

	public ConfigDto(String productId, String configKey, String configValue,
			String configDesc, Date lastUpdateTime, boolean crypted) {
		// Chains to the Date constructor, then sets crypted, which that constructor left false.
		this(productId, configKey, configValue, configDesc, lastUpdateTime);
		this.crypted = crypted;
	}

	public long getId() {
		return id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public String getConfigDesc() {
		return configDesc;
	}

	public void setConfigDesc(String configDesc) {
		this.configDesc = configDesc;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public boolean isAllowed() {
		return allowed;
	}

	public void setAllowed(boolean allowed) {
		this.allowed = allowed;
	}

	public boolean isCrypted() {
		return crypted;
	}

	public void setCrypted(boolean crypted) {
		this.crypted = crypted;
	}

	/**
	 * Compares productId, configKey, configValue, configDesc and crypted only. id, allowed and
	 * lastUpdateTime are ignored, so two rows that differ only in update time are equal.
	 */
	@Override
	public boolean equals(Object target) {
		ConfigDto t = (ConfigDto) target;
		if (t != null) {
			// 校验关键字段
			return (Objects.equals(this.getProductId(), t.getProductId())
					&& Objects.equals(this.getConfigKey(), t.getConfigKey())
					&& Objects.equals(this.getConfigValue(), t.getConfigValue())
					&& Objects.equals(this.getConfigDesc(), t.getConfigDesc()) && this
					.isCrypted() == t.isCrypted());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields equals compares, so equal rows share a hash; two rows that
		// differ only in lastUpdateTime are equal, so adding both to a HashSet leaves one element.
		return Objects.hash(getProductId(), getConfigKey(), getConfigValue(), getConfigDesc(), isCrypted());
	}
}
