/*
 * Serializable record of a single imported configuration change, keyed by online id, key and
 * product, with its operation and update time; the two crypted flags are set only by the
 * ten-argument constructor or by their setters.
 */
package com.jalvetra.inf.acms.management.dto;

import com.jalvetra.inf.acms.client.core.ConfigOperation;

import java.io.Serializable;
import java.util.Date;

/**
 * Holds one imported change: the old and new value, the crypted flag for each, the operation, and
 * the rollback flag.
 */
public class ConfigImportInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public long getId() {
		return id;
	}

	private long id;
	private String onlineId;
	private String configKey;
	private String oldConfigValue;
	private String configValue;
	private ConfigOperation op;
	private boolean rollbackStatus;
	private Date lastUpdateTime;
	private String productId;

	public ConfigImportInfoDto() {
	}

	/**
	 * Takes oldConfigValue before configValue; swapping the two string arguments still compiles
	 * but records the change backwards. This constructor leaves crypted and oldCrypted false.
	 */
	public ConfigImportInfoDto(String onlineId, String configKey,
			String oldConfigValue, String configValue, ConfigOperation optype,
			boolean rollbackStatus, Date lastUpdateTime, String productId) {
		this.onlineId = onlineId;
		this.configKey = configKey;
		this.configValue = configValue;
		this.oldConfigValue = oldConfigValue;
		// The parameter named optype is stored in the field op and read back through getOp.
		this.op = optype;
		this.rollbackStatus = rollbackStatus;
		this.lastUpdateTime = lastUpdateTime;
		this.productId = productId;
	}

	public ConfigImportInfoDto(String onlineId, String configKey,
			String oldConfigValue, String configValue, ConfigOperation optype,
			boolean rollbackStatus, Date lastUpdateTime, String productId,
			boolean crypted, boolean oldCrypted) {
		// Reuses the eight-argument constructor for the shared fields, then sets the two flags
		// that constructor does not touch.
		this(onlineId, configKey, oldConfigValue, configValue, optype,
				rollbackStatus, lastUpdateTime, productId);
		this.crypted = crypted;
		this.oldCrypted = oldCrypted;
	}

	/**
	 * Declared after the constructors, but Java gives fields their defaults before any constructor
	 * body runs, so it is false when the eight-argument constructor returns.
	 */
	private boolean crypted;
	/**
	 * Describes oldConfigValue the way crypted describes configValue, so the old and new values
	 * can differ in whether they are crypted.
	 */
	private boolean oldCrypted;

	public String getOnlineId() {
		return onlineId;
	}

	public void setOnlineId(String onlineId) {
		this.onlineId = onlineId;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	public String getOldConfigValue() {
		return oldConfigValue;
	}

	public void setOldConfigValue(String oldConfigValue) {
		this.oldConfigValue = oldConfigValue;
	}

	public String getConfigValue() {
		return configValue;
	}

	public void setConfigValue(String configValue) {
		this.configValue = configValue;
	}

	public ConfigOperation getOp() {
		return op;
	}

	public void setOp(ConfigOperation op) {
		this.op = op;
	}

	public boolean isRollbackStatus() {
		return rollbackStatus;
	}

	public void setRollbackStatus(boolean rollbackStatus) {
		this.rollbackStatus = rollbackStatus;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public boolean isCrypted() {
		return crypted;
	}

	public void setCrypted(boolean crypted) {
		this.crypted = crypted;
	}

	public boolean isOldCrypted() {
		return oldCrypted;
	}

	public void setOldCrypted(boolean oldCrypted) {
		this.oldCrypted = oldCrypted;
	}
}
