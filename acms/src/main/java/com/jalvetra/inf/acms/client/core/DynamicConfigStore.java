package com.jalvetra.inf.acms.client.core;

import com.jalvetra.inf.acms.client.DynamicConfigException;
import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.jalvetra.inf.acms.client.core.Annotation.Config;
import com.jalvetra.inf.acms.client.util.DynCfgUtil;
import com.jalvetra.inf.acms.client.util.IpUtil;
import com.jalvetra.inf.acms.client.util.UrlUtil;
import com.jalvetra.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the in-memory configuration. Reads and writes of store are done under lock. Handler
 * callbacks run on other threads.
 */
public class DynamicConfigStore {
	private static final int TASK_TIMEOUT = 60;

	private static final Logger log = LoggerFactory.getLogger(DynamicConfigStore.class);

	private static DynamicConfigStore instance;

	/**
	 * Keys are key patterns in the form ChangeDetector.match accepts ("prefix*" or an exact key).
	 * Values are the handlers called when matching keys change.
	 */
	private HashMap<String, ChangeHandler> map = new HashMap<String, ChangeHandler>();

	private HashMap<String, String> store;

	private ExecutorService pool = Executors.newCachedThreadPool();

	private ReentrantLock lock;

	private DynamicConfigStore() {
		store = new HashMap<String, String>();
		lock = new ReentrantLock();
	}

	/**
	 * Return Singleton Instance for Local DynamicConfigStore
	 * 
	 * @return DynamicConfigStore
	 * @see DynamicConfigStore
	 */
	public static synchronized DynamicConfigStore instance() {
		if (null == instance) {
			instance = new DynamicConfigStore();
		}
		return instance;
	}

	/**
	 * Get all observing changeHandler mapping
	 * 
	 * @return
	 */
	public HashMap<String, ChangeHandler> getMap() {
		return map;
	}

	public void setMap(HashMap<String, ChangeHandler> map) {
		this.map = map;
	}

	/**
	 * Update the published configuration items according to updatingItems items
	 * and determined whether override all items of configuration
	 * 
	 * @param operationId
	 * @param updatingItems
	 * @param override
	 * @param changeTriggered
	 *            whether is changed by centre server
	 */
	public void update(long operationId, HashMap<String, String> updatingItems, boolean override,
			boolean changeTriggered) {
		lock.lock();

		// Stays empty when changeTriggered is false, so no handler is called for that update.
		HashMap<String, List<ChangedConfig>> matchedHandlerData = new HashMap<String, List<ChangedConfig>>();
		try {
			// Without override, keys already stored keep their value, so only new keys are changes.
			if (!override) {
				updatingItems = new HashMap<String, String>(updatingItems);
				updatingItems.keySet().removeAll(store.keySet());
			}

			// Callback methods and related operations before the update operation
			// (adding, updating),
			// only responding to changes in the value of the item (changes in the value of
			// the specified key)
			if (changeTriggered) {
				// Detection must run before the store is written. ChangeDetector decides between
				// Add and Update by whether the key is already stored, and it reads old values
				// from the store.
				matchedHandlerData = preProcessCallbackChangeCheck(updatingItems, false);
			}

			// Pre-processing of all add and update changes
			List<ChangedConfig> changedConfigList = preProcessAllChangeCheck(updatingItems, false);

			// Without override, existing keys keep their current value and only new keys are
			// inserted.
			if (!override) {
				Iterator<String> keyItor = updatingItems.keySet().iterator();
				while (keyItor.hasNext()) {
					String key = keyItor.next();

					if (!store.containsKey(key)) {
						store.put(key, updatingItems.get(key));
					}
				}
			} else {
				// Update the item in memory first
				store.putAll(updatingItems);
			}

			// Callback processing after the change
			if (changeTriggered) {
				// Only submits tasks to the pool, so update returns without waiting for handlers
				// to finish.
				postProcessCallbackChangeHandler(operationId, matchedHandlerData);
			}

			// return to the center with [#operationId, items] which has changed
			sendOperationStatus(operationId, changedConfigList);

			// persistent store
			if (DynCfgUtil.isLocalStoreEnabled()) {
				DynCfgUtil.refresh(store, true);
			}

		} catch (Exception e) {
			if (e instanceof DynamicConfigException) {
				if (log.isErrorEnabled()) {
					log.error(e.getMessage());
				}
			} else {
				if (log.isErrorEnabled()) {
					log.error("更新动态配置信息失败:{}", updatingItems.toString());
				}
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Update the published configuration items according to updatingItems items
	 * and determined whether override all items of configuration
	 * 
	 * @param updatingItems
	 * @param override
	 * 
	 */
	public void update(HashMap<String, String> updatingItems, boolean override) {
		// Local-only variant: no change detection, no handler callbacks and no report to the
		// center.
		lock.lock();

		try {
			// 未参与预先定义的重载处理，直接更新存储
			if (!override) {
				Iterator<String> keyItor = updatingItems.keySet().iterator();
				while (keyItor.hasNext()) {
					String key = keyItor.next();
					if (!store.containsKey(key)) {
						store.put(key, updatingItems.get(key));
					}
				}
			} else {
				// 更新内存
				store.putAll(updatingItems);
			}

			// 持久化存储
			if (DynCfgUtil.isLocalStoreEnabled()) {
				DynCfgUtil.refresh(store, true);
			}

		} catch (Exception e) {
			if (e instanceof DynamicConfigException) {
				if (log.isErrorEnabled()) {
					log.error(e.getMessage());
				}
			} else {
				if (log.isErrorEnabled()) {
					log.error("更新动态配置信息失败:{}", updatingItems.toString());
				}
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Remove the all keys which corresponding to the updatingItems's items
	 * 
	 * @param operationId
	 * @param updatingItems
	 */
	public void delete(long operationId, HashMap<String, String> updatingItems) {
		lock.lock();

		try {
			// preprocessing callback function to handle updatingItems change
			HashMap<String, List<ChangedConfig>> matchedHandlerData = preProcessCallbackChangeCheck(updatingItems, true);

			// preprocess acms callback function to handle updatingItems change
			List<ChangedConfig> changedConfigList = preProcessAllChangeCheck(updatingItems, true);

			// Detection above ran while the keys were still stored, so they are classified as
			// Delete. Only keys are used here, and absent keys are simply skipped by remove.
			Iterator<String> keyItor = updatingItems.keySet().iterator();
			while (keyItor.hasNext()) {
				String key = keyItor.next();
				store.remove(key);
			}

			// return to the center with [#operationId, items] which has changed
			sendOperationStatus(operationId, changedConfigList);

			// Callback processing after the change
			postProcessCallbackChangeHandler(operationId, matchedHandlerData);

			if (DynCfgUtil.isLocalStoreEnabled()) {
				DynCfgUtil.refresh(store, true);
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("删除动态配置信息失败：{}", updatingItems.toString());
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * return value corresponding key in memory
	 * 
	 * @param key
	 * @return value corresponding key in memory
	 * 
	 */
	public String get(String key) {
		String result = null;
		lock.lock();
		try {
			result = store.get(key);
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("获取key为{}动态配置信息失败", key);
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
		return result;
	}

	/**
	 * return all the keys in memory
	 * 
	 * @return all the keys in memory
	 */
	public Set<String> getAllKeys() {
		lock.lock();
		try {
			return store.keySet();
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("获取Store All Keys失败");
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * output in-memory content to local debug store
	 * 
	 */
	public void export() {
		lock.lock();
		try {
			DynCfgUtil.refresh(store, true);

			if (log.isDebugEnabled()) {
				log.debug("导出缓存数据到本地Debug存储成功");
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("输出动态属性配置到本地存储");
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * load the local debug store items into memory instance
	 */
	public void load() {
		lock.lock();
		try {
			// Loaded values overwrite in-memory values with the same key; other in-memory keys
			// stay.
			store.putAll(DynCfgUtil.load());

			if (log.isDebugEnabled()) {
				log.debug("加载本地测试存储变量成功");
			}
		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error("加载本地测试环境配置失败");
			}
			throw new DynamicConfigException(e);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Uses a detector with no pattern, so every key in the batch is considered, not just keys
	 * bound to a handler.
	 */
	protected List<ChangedConfig> preProcessAllChangeCheck(HashMap<String, String> updatingItems, boolean isRemoved) {
		// preProcess acms callback function to handle updatingItems change
		return new ChangeDetector().getAllMatchedList(updatingItems, isRemoved);
	}

	/**
	 * One detector per registered pattern. Patterns with no matching change are left out, so a
	 * handler is called only with a non-empty list. One key may appear under several patterns.
	 */
	protected HashMap<String, List<ChangedConfig>> preProcessCallbackChangeCheck(
			HashMap<String, String> updatingItems, boolean isRemoved) {
		// preprocess callback function to handle updatingItems change
		Iterator<String> keys = map.keySet().iterator();
		HashMap<String, List<ChangedConfig>> matchedHandlerData = new HashMap<String, List<ChangedConfig>>();
		while (keys.hasNext()) {
			String key = keys.next();
			ChangeDetector cd = new ChangeDetector(key);
			List<ChangedConfig> list = cd.getMatchedList(updatingItems, isRemoved);
			if (list.size() > 0) {
				matchedHandlerData.put(key, list);
				if (log.isInfoEnabled()) {
					log.info("匹配keyPattern为{}的回调处理", key);
				}
			}
		}
		return matchedHandlerData;
	}

	protected void postProcessCallbackChangeHandler(long operationId,
			HashMap<String, List<ChangedConfig>> matchedHandlerData) {
		Iterator<String> keys = matchedHandlerData.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			pool.execute(new ChangeHandlerThread(key, matchedHandlerData));
		}
	}

	/**
	 * Runs one handler on its own thread and waits up to that handler's timeout. The pool thread
	 * polls the worker state in a loop without sleeping.
	 */
	class ChangeHandlerThread implements Runnable {

		private String key;
		HashMap<String, List<ChangedConfig>> matchedHandlerData;

		public ChangeHandlerThread(String key, HashMap<String, List<ChangedConfig>> matchedHandlerData) {
			this.key = key;
			this.matchedHandlerData = matchedHandlerData;
		}

		@Override
		public void run() {
			try {
				/** Time out mechanism */
				Thread workThread = new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Handler exceptions are caught and logged here; they never reach
							// update or delete.
							map.get(key).handle(matchedHandlerData.get(key));

							if (log.isInfoEnabled()) {
								log.info("匹配keyPattern为{}的回调处理调用成功", key);
							}
						} catch (Exception e) {
							if (log.isWarnEnabled()) {
								log.warn("匹配keyPattern为{}的回调处理调用失败：{}", key, e.toString());
							}
						}
					}

				});
				workThread.start();

				int timeout = extractTimeOut(key);

				long start = System.currentTimeMillis();
				boolean status = workThread.getState().equals(Thread.State.TERMINATED);
				while ((System.currentTimeMillis() - start) <= timeout * 1000 && !status) {
					status = workThread.getState().equals(Thread.State.TERMINATED);
				}

				// on time check
				if (!status) {
					workThread.stop();
					if (log.isInfoEnabled()) {
						log.info("匹配keyPattern为{}的回调处理调用失败：{}", key, "超时（阈值为" + timeout + "秒）");
					}
				}
			} catch (Exception e) {
				if (log.isWarnEnabled()) {
					log.warn("线程终止异常：" + e.getMessage());
				}
			}
		}

	}

	/**
	 * extract the timeout value by keyPattern
	 * 
	 * @param key
	 * @return int
	 */
	public int extractTimeOut(String key) {
		// Takes the timeout from @Config on the handler's class; without the annotation it is
		// TASK_TIMEOUT (60 seconds).
		ChangeHandler ch = map.get(key);
		Config config = ch.getClass().getAnnotation(Config.class);
		int timeout = TASK_TIMEOUT;
		if (config != null) {
			timeout = config.timeout();
		}
		return timeout;
	}

	/**
	 * Records are keyed by config key, so a later record for the same key replaces an earlier one.
	 * The report carries the operation id, app name, local IP and the current time.
	 */
	private void sendOperationStatus(long operationId, List<ChangedConfig> changedConfigList) {
		HashMap<String, ChangedConfig> storedMap = new HashMap<String, ChangedConfig>();
		for (ChangedConfig cfg : changedConfigList) {
			storedMap.put(cfg.getConfigKey(), cfg);
		}
		// 通知配置中心状态变更
		HessianClientMemoryDatasRecordService memoryDatasRecordService = UrlUtil.getMemoryDatasRecordService();
		memoryDatasRecordService.recordMemoryDatas(new MemoryDatasInfoDto(operationId, ConfigInitLoadingConfigurer.getAppName(),
				IpUtil.getLocalIp(), storedMap, new Date()));
	}
}
