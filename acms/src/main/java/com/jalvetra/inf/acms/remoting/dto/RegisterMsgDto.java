/*
 * Holds the application name, its key patterns, the local IP, the handlerKeys and a time stamp.
 * Everything is set once in the constructor and only read afterwards. The arrays are stored and
 * returned as given, without copies.
 */
package com.jalvetra.inf.acms.remoting.dto;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户端启动时发给配置中心的注册消息
 */
public class RegisterMsgDto implements Serializable {

	private static final long serialVersionUID = 1L;

	private String appName;
	private String[] keyPatterns;
	private String ip;
	private String[] handlerKeys;
	private Date date;

	public RegisterMsgDto(String appName, String[] keyPatterns, String ip,
			String[] handlerKeys, Date date) {
		this.appName = appName;
		this.keyPatterns = keyPatterns;
		this.ip = ip;
		this.handlerKeys = handlerKeys;
		this.date = date;
	}

	public String getAppName() {
		return appName;
	}

	public String[] getKeyPatterns() {
		return keyPatterns;
	}

	public String getIp() {
		return ip;
	}

	public String[] getHandlerKeys() {
		return handlerKeys;
	}

	public Date getDate() {
		return date;
	}
}
