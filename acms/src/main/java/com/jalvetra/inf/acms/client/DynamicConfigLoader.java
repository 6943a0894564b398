/*
 * Reads configuration values by key from the process-wide DynamicConfigStore. A single-key lookup
 * whose cached value is blank falls back to the remote retrieval service and caches the result.
 * The ByEnv variants prefix the key or pattern with the application environment from
 * ConfigInitLoadingConfigurer and a dot, when an environment is set. Multi-key lookups only scan
 * keys already in the store.
 */
package com.jalvetra.inf.acms.client;

import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.jalvetra.inf.acms.client.core.DynamicConfigStore;
import com.jalvetra.inf.acms.client.service.HessianConfigRetrieveServiceImp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * 读取动态配置信息的工具类。当需要获取动态配置信息时，应该使用该类中提供的方法。
 * 该类使用进程内的DynamicConfigStore来存放动态配置信息。
 * 
 */
public class DynamicConfigLoader {
	
	/**
	 * 远程调用服务类
	 */
	private static HessianConfigRetrieveServiceImp configRetrieveService = new HessianConfigRetrieveServiceImp();
	
	/**
	 * 进程内缓存动态配置信息
	 */
	private static DynamicConfigStore store = DynamicConfigStore.instance();
	
	/**
	 * 根据指定的键值，获取应用当前环境下对应的动态配置信息。
	 * @param key， 对应配置中心的Key值
	 * @return 返回配置中心指定Key对应的值。
	 */
	public static String getByEnv(String key){
		String appEnv = ConfigInitLoadingConfigurer.getAppEnv();
		if(appEnv != null){
			// For example, env "dev" and key "db.url" look up "dev.db.url". getAppEnv returns null
			// for a blank env, and then the key is used as given.
			return get(appEnv+"."+key);
		}else{
			return get(key);
		}
	}
	
	
	/**
	 * 根据指定的键值，获取对应的动态配置信息。
	 * @param key， 对应配置中心的Key值
	 * @return 返回配置中心指定Key对应的值。
	 */
	public static String get(String key){
		String value = store.get(key);
		// isBlank also covers empty and whitespace-only values, so a stored empty string still
		// triggers a remote call.
		if(StringUtils.isBlank(value)){
			// 本地缓存为空，则远程获取。
			// 需要对获取处理的数据进行本地缓存
			HashMap<String, String> results = configRetrieveService.get(key);
			// 有且仅有一条才符合条件
			if(results.size() == 1){
				store.update(results, true);
				// The single entry's value is returned whatever key it was stored under.
				value = results.values().iterator().next();
			}else{
				value = null;
			}
		}
		return value;
	}
	
	
	/**
	 * 根据指定的正则表达式，获取应用对应的配置信息。
	 * 暂时只读取本地内存的数据 
	 * @param keypattern, 配置的Key
	 * @return　返回指定键值匹配的数据
	 */
	public static HashMap<String, String> getMulti(String keypattern){
		HashMap<String, String> map = new HashMap<String, String>();
		Set<String> keySet = store.getAllKeys();
		Iterator<String> keyItor = keySet.iterator();
		while(keyItor.hasNext()){
			String key = keyItor.next();
			// String.matches requires the whole key to match, so pattern "db" does not match
			// "db.url" but "db.*" does; an invalid regex throws PatternSyntaxException.
			if(key.matches(keypattern)){
				map.put(key, store.get(key));
			}
		}
		return map;
	}
	
	/**
	 * 根据指定的正则表达式，获取应用对应的配置信息。使用当前指定的环境。
	 * 暂时只读取本地内存的数据 
	 * @param keypattern, 配置的Key
	 * @return　返回指定键值匹配的数据
	 */
	public static HashMap<String, String> getMultiByEnv(String keypattern){
		String appEnv = ConfigInitLoadingConfigurer.getAppEnv();
		if(appEnv != null){
			// The prefix is joined before regex matching, so the env text and the added dot are
			// regex syntax; the dot matches any character.
			keypattern = appEnv + "." + keypattern;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		Set<String> keySet = store.getAllKeys();
		Iterator<String> keyItor = keySet.iterator();
		while(keyItor.hasNext()){
			String key = keyItor.next();
			if(key.matches(keypattern)){
				// 未设置环境时没有需要去掉的前缀
				map.put(appEnv != null ? key.substring(appEnv.length()+1) : key, store.get(key));
			}
		}
		return map;
	}
}
