/*
 * A Spring placeholder configurer that, while merging properties, fetches configuration for each
 * configured key pattern from a remote Hessian service. If that fetch fails and local storage is
 * enabled, it falls back to DynCfgUtil. The fetched map seeds DynamicConfigStore and is merged
 * over the locally loaded properties. Next it adds stripped-prefix aliases and old-name aliases
 * from keyMappings, then sends a registration message to the server. appName, appEnv and
 * keyPatterns are static, so values set on the bean are read through static getters by
 * DynamicConfigLoader and by sendRegisterMsg.
 */
package com.jalvetra.inf.acms.client.config;

import com.jalvetra.inf.acms.client.DynamicConfigException;
import com.jalvetra.inf.acms.client.core.DynamicConfigStore;
import com.jalvetra.inf.acms.client.service.HessianConfigRetrieveServiceImp;
import com.jalvetra.inf.acms.client.util.DynCfgUtil;
import com.jalvetra.inf.acms.client.util.IpUtil;
import com.jalvetra.inf.acms.client.util.UrlUtil;
import com.jalvetra.inf.acms.remoting.HessianAppRegisterService;
import com.jalvetra.inf.acms.remoting.HessianConfigRetrieveService;
import com.jalvetra.inf.acms.remoting.dto.RegisterMsgDto;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;

/**
 * 配置中心客户端配置加载类，系统初始化时加载配置信息
 * 
 */
public class ConfigInitLoadingConfigurer extends
		PropertyPlaceholderConfigurer {

	private static final Logger log = LoggerFactory
			.getLogger(ConfigInitLoadingConfigurer.class);

	// 为true时，远程获取的配置数据会覆盖掉本地已有的配置信息
	private boolean override = true;

	/**
	 * Required: loadPropertiesFromHS throws IllegalArgumentException if this is null or empty.
	 */
	private static String[] keyPatterns;

	// 默认的远程配置获取服务
	private HessianConfigRetrieveServiceImp configRetrieveService = new HessianConfigRetrieveServiceImp();
	
	// 使用自己注入的配置获取服务
	private HessianConfigRetrieveService selfConfigRetrieveService;
	
	// 应用注册服务
	private HessianAppRegisterService selfAppRegisterService;

	/**
	 * 旧的key和新的key的映射供Spring引用的时候的对应<br>
	 * 在代码中可以直接通过旧key获取到新key对应的值<br>
	 * 实现思路：先从远程获取信息放到Properties中，然后对KeyMappings中的每个旧key，从Properties中取出其对应新key的值，并以旧key放入Properties
	 */
	private HashMap<String, String> keyMappings = new HashMap<String, String>();

	/**
	 * 需要去掉前缀的Key的集合
	 */
	private List<String> prefixStripKeys = new ArrayList<String>();

	// 标识当前的应用名称。该名称必须与配置中心的名称完全一致。必填参数
	private static String appName;

	// 配置当前应用需要运行的环境。例如开发 dev, 测试test; 线上prd
	private static String appEnv;

	/**
	 * When set, its retriveConfig is used in place of the default service for every pattern.
	 */
	public void setSelfConfigRetrieveService(
			HessianConfigRetrieveService selfConfigRetrieveService) {
		this.selfConfigRetrieveService = selfConfigRetrieveService;
	}

	/**
	 * @return the override
	 */
	public boolean isOverride() {
		return override;
	}

	/**
	 * @param override
	 *            the override to set
	 */
	public void setOverride(boolean override) {
		this.override = override;
	}
	
	/**
	 * 设置是否本地存储
	 * @param enabled
	 */
	public void setLocalStoreEnabled(boolean enabled) {
	    DynCfgUtil.setLocalStoreEnabled(enabled);
	}

	/**
	 * @return the keyPatterns
	 */
	public static String[] getKeyPatterns() {
		return keyPatterns;
	}

	/**
	 * @param keyPatterns
	 *            the keyPatterns to set 必选参数
	 */
	public void setKeyPatterns(String[] keyPatterns) {
		ConfigInitLoadingConfigurer.keyPatterns = keyPatterns;
	}

	/**
	 * @return the keyMappings
	 */
	public HashMap<String, String> getKeyMappings() {
		return keyMappings;
	}

	/**
	 * 新旧Key映射
	 * 
	 * @param keyMappings
	 *            the keyMappings to set
	 */
	public void setKeyMappings(HashMap<String, String> keyMappings) {
		this.keyMappings = keyMappings;
	}

	/**
	 * @return the prefixStripKeys
	 */
	public List<String> getPrefixStripKeys() {
		return prefixStripKeys;
	}

	/**
	 * 需要去掉前缀的Key
	 * 
	 * @param prefixStripKeys
	 *            the prefixStripKeys to set
	 */
	public void setPrefixStripKeys(List<String> prefixStripKeys) {
		this.prefixStripKeys = prefixStripKeys;
	}

	/**
	 * @return the appName 未设置时从配置文件中读取
	 */
	public static String getAppName() {
		// Resolved lazily: a blank name is read from the classpath file and cached in the static
		// field, and a still-blank result throws IllegalArgumentException.
		if (StringUtils.isBlank(appName)) {
			appName = getAppNameByProperties();
			if (StringUtils.isBlank(appName)) {
				if (log.isErrorEnabled()) {
					log.error("参数appName必须配置，不能为空");
				}
				throw new IllegalArgumentException("参数appName必须进行配置");
			}
		}
		log.info("current app name:" + appName);
		return appName;
	}

	/**
	 * @param appName
	 *            the appName to set
	 */
	public void setAppName(String appName) {
		log.info("setAppName name:" + appName);
		ConfigInitLoadingConfigurer.appName = appName;
	}

	/**
	 * @return the appEnv
	 */
	public static String getAppEnv() {
		// A blank env is reported as null, so callers only need a null check.
		if (StringUtils.isBlank(appEnv)) {
			log.info("appEnv env is null");
			return null;
		}
		return appEnv;
	}

	/**
	 * @param appEnv
	 *            the appEnv to set
	 */
	public void setAppEnv(String appEnv) {
		log.info("setAppEnv env:" + appEnv);
		ConfigInitLoadingConfigurer.appEnv = appEnv;
	}

	public void setSelfAppRegisterService(
			HessianAppRegisterService selfAppRegisterService) {
		this.selfAppRegisterService = selfAppRegisterService;
	}

	@Override
	protected Properties mergeProperties() throws IOException {
		// Order matters: local files load first, then the remote overlay, then aliases, so aliases
		// can refer to remote keys.
		Properties result = postProcessMappings(loadPropertiesFromHS(super
				.mergeProperties()));
		// Runs after the store is filled; a registration failure is only logged and does not stop
		// startup.
		sendRegisterMsg();
		return result;
	}

	/**
	 * 旧的key和新的key的映射供Spring引用的时候的对应
	 * 
	 * @param result
	 * @return
	 */
	protected Properties postProcessMappings(Properties result) {
		// 处理前缀剥离的映射
		doPostPrefixStripKeyMapping(result);

		// Prefix stripping runs first, so a mapping's new key may be a stripped alias.
		Iterator<String> iterator = keyMappings.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			String acmsKey = keyMappings.get(key);
			// An alias is added only when the old key differs from the new one and the new key is
			// present; it overwrites any existing value under the old key.
			if (!key.equals(acmsKey) && result.keySet().contains(acmsKey)) {
				String rValue = (String) result.get(acmsKey);
				result.put(key, rValue);
				if (log.isInfoEnabled()) {
					log.info("旧新配置映射为Key:{},newKey:{},Value:" + rValue, key,
							acmsKey);
				}
			}
		}
		return result;
	}

	/**
	 * 处理前缀需要剥离的key：去掉key中的前缀以及紧跟其后的"."，<br>
	 * 以剩余部分作为新key加入配置中
	 * 
	 * @param properties
	 */
	protected void doPostPrefixStripKeyMapping(Properties properties) {
		HashMap<Object, Object> addedMap = new HashMap<Object, Object>();
		for (Object objKey : properties.keySet()) {
			String key = (String) objKey;
			for (String keyPrefix : getPrefixStripKeys()) {
				// indexOf finds the prefix anywhere, not only at the start; prefix "dev" in
				// "app.dev.db" gives idx 4.
				int idx = key.indexOf(keyPrefix);
				if (idx >= 0) {
					// 存在key的情况
					int flen = idx + keyPrefix.length();
					if (key.length() > flen) {
						String strippedKey = key.substring(flen);
						// The possessive pattern matches the run of leading dots; "^" with "*"
						// always finds a match, possibly an empty group.
						Pattern p = Pattern.compile("^(\\.*+)");
						Matcher matcher = p.matcher(strippedKey);
						if (matcher.find()) {
							// 去掉后面跟随的"."字符后开始处理
							String group = matcher.group(1);
							// With group ".", slen is 4 and strippedKey becomes "db.url"; a key
							// made only of the prefix and dots is skipped.
							int slen = idx + keyPrefix.length() + group.length();
							if (key.length() <= slen) {
								continue;
							}
							strippedKey = key.substring(slen);
						}
						// Aliases are collected separately because adding to properties while
						// iterating its keySet would throw ConcurrentModificationException.
						addedMap.put(strippedKey, properties.get(key));
					}
				}
			}
		}
		// An alias equal to an existing key overwrites that key's value.
		properties.putAll(addedMap);
	}

	protected Properties loadPropertiesFromHS(Properties result)
			throws IOException {
		if (getKeyPatterns() == null || getKeyPatterns().length == 0) {
			if (log.isErrorEnabled()) {
				log.error("参数异常:应用对应的Key标示不能为空");
			}
			throw new IllegalArgumentException(
					"the defaultkey of this app must not be blank");
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			log.info("loadPropertiesFromHS....");
			// An injected service takes precedence over the default one.
			if (selfConfigRetrieveService != null) {
				for (String keyPattern : getKeyPatterns()) {
					HashMap<String, String> re = selfConfigRetrieveService
							.retriveConfig(keyPattern);
					// For keys returned by several patterns, the later pattern's value wins.
					map.putAll(re);
				}
			} else {
				for (String keyPattern : getKeyPatterns()) {
					log.info("configRetrieveService.get....keyPattern="
							+ keyPattern);
					HashMap<String, String> re = configRetrieveService
							.get(keyPattern);
					map.putAll(re);
				}
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
			    e.printStackTrace();
				log.error("从远程获取动态配置信息失败" + e.getMessage());
			}

			// 如果开启了本地存储，则从本地存储中读取
			if (!DynCfgUtil.isLocalStoreEnabled()) {
				if (log.isErrorEnabled()) {
					log.error("系统无法获取初始配置数据，系统服务不可用");
				}
				throw new DynamicConfigException("can't get remote dynamic config, app must not be run");
			}

			if (log.isDebugEnabled()) {
				log.debug("处于测试模式下，从本地的缓冲字典中获取配置");
			}
			try {
				map = DynCfgUtil.load();
			} catch (Exception ex) {
				if (log.isErrorEnabled()) {
					log.error("加载本地存储失败:{}", ex.getMessage());
				}
				throw new DynamicConfigException(
						"loading local store failure!");
			}
		}

		// The store gets every fetched entry, with the same override flag, before the entries are
		// merged into result.
		initDynamicConfigStore(map);

		Iterator<String> keyItor = map.keySet().iterator();
		while (keyItor.hasNext()) {
			String key = keyItor.next();
			// With override false, local values are kept. Null remote values become "" because
			// Properties, a Hashtable, rejects null values.
			if (!result.containsKey(key) || override) {
				String v = map.get(key);
				result.put(key, v != null ? v : "");
			}
		}
		return result;
	}

	/**
	 * 初始化动态配置信息存储器
	 * 
	 * @param map
	 */
	protected void initDynamicConfigStore(HashMap<String, String> map) {
		DynamicConfigStore.instance().update(map, override);
	}

	protected void sendRegisterMsg() {
		// A single attempt with no delay.
		sendRegisterMsg(1, 0);
	}

	/**
	 * 启动发送注册消息，通知配置中心服务端
	 * 
	 * @param retry
	 * @param timeout
	 */
	protected void sendRegisterMsg(int retry, int timeout) {
		boolean isSuccess = true;
		String[] handlerKeys = DynamicConfigStore.instance().getMap().keySet()
				.toArray(new String[0]);
		// Tries up to retry times, sleeping timeout seconds after each failure, and stops at the
		// first success.
		for (int i = 0; i < retry; i++) {
			try {
				HessianAppRegisterService appRegisterService = selfAppRegisterService != null ? selfAppRegisterService
						: UrlUtil.getAppRegisterService();
				// getAppName can throw here; the exception is caught below and counted as a failed
				// attempt.
				appRegisterService
						.registerMsg(new RegisterMsgDto(getAppName(),
								getKeyPatterns(), IpUtil.getLocalIp(),
								handlerKeys, new Date()));
				break;
			} catch (Exception he) {
				isSuccess = false;
				try {
					Thread.sleep(timeout * 1000);
				} catch (Exception e) {
					log.error("Sleep线程被中断异常");
				}
			}
		}
		if (!isSuccess) {
			log.error("HessianAppRegisterService服务异常");
		}
	}

	/**
	 * 从classpath的properties配置文件中获取项目名<br>
	 * 从文件classpath:/properties/app.properties 中
	 * 通过获取appName属性的值得到项目名<br>
	 * 
	 * @return
	 */
	public static String getAppNameByProperties() {
		// Returns null on any failure; a missing file gives a null stream and props.load then
		// throws, so getAppName ends in IllegalArgumentException.
		InputStream in = null;
		Properties props = new Properties();
		try {
			log.info("load /properties/app.properties...");
			in = ConfigInitLoadingConfigurer.class
					.getResourceAsStream("/properties/app.properties");
			props.load(in);
			String ret = props.getProperty("appName");
			props.clear();
			return ret;
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(e.getMessage());
			}
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					if (log.isWarnEnabled()) {
						log.warn("输入流关闭失败，可能导致内存泄露:{}", e);
					}
				}
			}
			in = null;
		}
	}
}
