/*
 * Carries the client's answer to the center. The id ties it to the change operation or look-up it
 * answers, which is how tests match a report to what they published. The constructor keeps the map
 * reference it is given, and there are getters only.
 */
package com.jalvetra.inf.acms.remoting.dto;

import com.jalvetra.inf.acms.client.core.ChangedConfig;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * 客户端内存数据：一次变更操作的结果，或者一次查询的结果，报告给配置中心
 */
public class MemoryDatasInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	// 操作id或查询id
	private long id;
	private String appName;
	private String ip;
	/**
	 * Keyed by config key; each value gives that key's operation (Add, Update, Delete or Select)
	 * with its old and new values.
	 */
	private HashMap<String, ChangedConfig> configs;
	private Date date;

	public MemoryDatasInfoDto(long id, String appName, String ip,
			HashMap<String, ChangedConfig> configs, Date date) {
		this.id = id;
		this.appName = appName;
		this.ip = ip;
		this.configs = configs;
		this.date = date;
	}

	public long getId() {
		return id;
	}

	public String getAppName() {
		return appName;
	}

	public String getIp() {
		return ip;
	}

	public HashMap<String, ChangedConfig> getConfigs() {
		return configs;
	}

	public Date getDate() {
		return date;
	}
}
