/*
 * A Spring bean that, once its map property is injected, passes its key-to-ChangeHandler map to
 * the shared DynamicConfigStore and logs how many handlers it registered.
 */
package com.jalvetra.inf.acms.client.config;

import com.jalvetra.inf.acms.client.core.ChangeHandler;
import com.jalvetra.inf.acms.client.core.DynamicConfigStore;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * changeHandler注册者，保存了关注的每一个key，以及每个key对应的注册的回调函数
 * 次服务由Spring容器来加载
 */
public class ChangeHandlerRegister implements InitializingBean {

	private static final Logger log = LoggerFactory.getLogger(ChangeHandlerRegister.class);
	
	private HashMap<String, ChangeHandler> key2ChangeHandlerMap;

	public void setKey2ChangeHandlerMap(
			HashMap<String, ChangeHandler> key2ChangeHandlerMap) {
		this.key2ChangeHandlerMap = key2ChangeHandlerMap;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// The store is a process-wide singleton, so this map replaces whatever handler map was set
		// on it before.
		DynamicConfigStore.instance().setMap(key2ChangeHandlerMap);
		if(log.isInfoEnabled()){
			log.info("注册{}个changeHandler成功", key2ChangeHandlerMap.size());
		}
	}

}
