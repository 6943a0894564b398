/*
 * Serializable per-key entry in the list that findClientStoreConfigsByOpID returns: an operation
 * id, a config key and a list of ValueNodeInfoDto nodes.
 */
package com.jalvetra.inf.acms.management.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class KeyMemoryDatasInfoDto implements Serializable {

	private static final long serialVersionUID = 1L;

	public KeyMemoryDatasInfoDto() {
	}

	/**
	 * The key parameter is stored as configKey. The caller's list replaces the default empty one
	 * without a copy, so later changes to that list show here.
	 */
	public KeyMemoryDatasInfoDto(long operationId, String key,
			List<ValueNodeInfoDto> nodeStoreList) {
		this.operationId = operationId;
		this.configKey = key;
		this.nodeStoreList = nodeStoreList;
	}

	private long operationId;

	private String configKey;

	private List<ValueNodeInfoDto> nodeStoreList = new ArrayList<ValueNodeInfoDto>();

	public long getOperationId() {
		return operationId;
	}

	public void setOperationId(long operationId) {
		this.operationId = operationId;
	}

	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String key) {
		this.configKey = key;
	}

	public List<ValueNodeInfoDto> getNodeStoreList() {
		return nodeStoreList;
	}

	public void setNodeStoreList(List<ValueNodeInfoDto> nodeStoreList) {
		this.nodeStoreList = nodeStoreList;
	}
}
