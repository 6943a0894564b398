package com.jalvetra.inf.acms.remoting;

import java.util.HashMap;

/****
 * 拉取配置服务接口
 *
 */
public interface HessianConfigRetrieveService {

	/**
	 * 根据identity拉取动态配置
	 * @param option
	 */
	public HashMap<String, String> retriveConfig(String option);
}
