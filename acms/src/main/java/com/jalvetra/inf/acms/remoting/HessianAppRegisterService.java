/*
 * Declares one remote call that submits a single registration message.
 */
package com.jalvetra.inf.acms.remoting;

import com.jalvetra.inf.acms.remoting.dto.RegisterMsgDto;

public interface HessianAppRegisterService {
	/**
	 * 注册消息
	 * @param msg
	 */
	public void registerMsg(RegisterMsgDto msg);
}
