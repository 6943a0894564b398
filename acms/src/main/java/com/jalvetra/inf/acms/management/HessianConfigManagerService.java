/*
 * Declares configuration management calls: reads by online id, by product or by key list, and a
 * reverse lookup by value; add, update and delete of a ConfigGroupDto batch, with add answering
 * through ConfigAddStatusDto; rollback by online id; and checking and importing OpConfigDto lists,
 * where the check returns a string map.
 */
package com.jalvetra.inf.acms.management;

import com.jalvetra.inf.acms.management.dto.ConfigAddStatusDto;
import com.jalvetra.inf.acms.management.dto.ConfigDto;
import com.jalvetra.inf.acms.management.dto.ConfigGroupDto;
import com.jalvetra.inf.acms.management.dto.OpConfigDto;

import java.util.List;
import java.util.Map;

public interface HessianConfigManagerService {

	public List<ConfigDto> get(String onlineId);

	public List<ConfigDto> getByProductId(String onlineId, String productId);

	public List<ConfigDto> getByKeys(List<String> keys);

	public ConfigAddStatusDto add(ConfigGroupDto configGroup);

	public long update(ConfigGroupDto configGroup);

	public long delete(ConfigGroupDto configGroup);

	public boolean rollback(String onlineId);

	Map<String, String> checkOpConfigs(List<OpConfigDto> bakxmlConfigs);

	long importOpConfigs(List<OpConfigDto> bakxmlConfigs);

	String getLastOnlineId(String productId);

	public List<ConfigDto> getKeyListByValue(String configValue);

}
