/*
 * Declares status queries: register messages by VIP address, per-key store data for an operation
 * id, and long values looked up by application name, with or without a VIP address.
 */
package com.jalvetra.inf.acms.management;

import com.jalvetra.inf.acms.management.dto.KeyMemoryDatasInfoDto;
import com.jalvetra.inf.acms.remoting.dto.RegisterMsgDto;

import java.util.List;

public interface HessianAppStatusManagerService {

	public List<RegisterMsgDto> findRegisterMsgBy(String vipIp,
			boolean isOnlineVersion);

	public List<KeyMemoryDatasInfoDto> findClientStoreConfigsByOpID(
			long operationId);

	public long lookupClientStoreByName(String appName, boolean isOnlineVersion);

	public long lookupClientStoreByNameAndIp(String appName,
			String onlineVipIp, boolean isOnlineVersion);

}
