/*
 * Serializable carrier for one remote request whose fields mirror the parameters of
 * MdpConfigForwardService: operationId, dynconfigs and isRemove match sendDynConfig, while
 * lookupid, identity, isApp and ip match the lookupClientStore overloads. The two constants equal
 * those method names, and methodName records which one the request is for. Getters return the
 * stored map reference itself.
 */
package com.jalvetra.inf.acms.remoting;

import java.io.Serializable;
import java.util.HashMap;

public class MdpNotifyRequest implements Serializable {

	/**
	 * A fixed UID keeps serialized instances readable across rebuilds of this class.
	 */
	private static final long serialVersionUID = -4002876716618796158L;

	public static final String SENDDYNCONFIG = "sendDynConfig";

	public static final String LOOKUPCLIENTSTORE = "lookupClientStore";

	//操作id
	private long operationId;

	private HashMap<String, String> dynconfigs;

	private boolean isRemove;

	//lookup id
	private long lookupid;

	private String identity;

	private boolean isApp;

	/**
	 * Used only by the lookup overload that takes an ip.
	 */
	private String ip;

	/**
	 * Stays null until set, and nothing here checks it against the two constants.
	 */
	private String methodName;

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public long getOperationId() {
		return operationId;
	}

	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}

	public HashMap<String, String> getDynconfigs() {
		return dynconfigs;
	}

	public void setDynconfigs(HashMap<String, String> dynconfigs) {
		this.dynconfigs = dynconfigs;
	}

	public boolean isRemove() {
		return isRemove;
	}

	public void setRemove(boolean isRemove) {
		this.isRemove = isRemove;
	}

	public long getLookupid() {
		return lookupid;
	}

	public void setLookupid(long lookupid) {
		this.lookupid = lookupid;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public boolean isApp() {
		return isApp;
	}

	public void setApp(boolean isApp) {
		this.isApp = isApp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

}
