/*
 * Turns a map of incoming key/value updates into ChangedConfig records by checking each key
 * against the keys held in the DynamicConfigStore singleton. A known key becomes Update or Delete,
 * an unknown key becomes Add, and an unknown key in a removal produces nothing. getAllMatchedList
 * covers every key, while getMatchedList keeps only keys matching keyPattern. Both must run before
 * the store changes, since old values are read from it.
 */
package com.jalvetra.inf.acms.client.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeDetector {

	private static final Logger log = LoggerFactory.getLogger(ChangeDetector.class);

	/**
	 * Set only by the one-argument constructor; getMatchedList passes it to match, so that method
	 * needs a non-null pattern.
	 */
	private String keyPattern;

	/** Creates a new instance of ChangeDetector */
	public ChangeDetector() {
	}

	public ChangeDetector(String keyPattern) {
		this.keyPattern = keyPattern;
	}

	/**
	 * 获取所有待变更的配置项
	 * 
	 * @param updatingItems
	 * @param isRemoved
	 * @return
	 */
	public List<ChangedConfig> getAllMatchedList(HashMap<String, String> updatingItems, boolean isRemoved) {
		List<ChangedConfig> allChangedConfigList = new ArrayList<ChangedConfig>();
		DynamicConfigStore store = DynamicConfigStore.instance();
		// getAllKeys returns the store's own key set view, so each membership check reflects the
		// store as it is at that moment.
		Set<String> allKeySet = store.getAllKeys();
		Iterator<String> updatingItemKeyIterator = updatingItems.keySet().iterator();

		if (log.isInfoEnabled()) {
			log.info("匹配后待处理项:{}项,{}", updatingItems.size(), updatingItems.toString());
			log.info("启用更新模式：{}", !isRemoved);
		}

		while (updatingItemKeyIterator.hasNext()) {
			String key = updatingItemKeyIterator.next();
			if (allKeySet.contains(key)) {
				ChangedConfig cConfig = null;
				if (!isRemoved) {
					// For a removal, the old and new values are both the currently stored value,
					// because delete calls this before it removes the keys.
					cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key), ConfigOperation.Update);
				} else {
					// 删除操作需要查看store.get(key) = null 前
					cConfig = new ChangedConfig(key, store.get(key), store.get(key), ConfigOperation.Delete);
				}
				allChangedConfigList.add(cConfig);
			} else {
				// 新增配置项
				if (!isRemoved) {
					// The key is absent from the store, so the old value read here is null.
					allChangedConfigList.add(new ChangedConfig(key, store.get(key), updatingItems.get(key),
							ConfigOperation.Add));
				}
			}
		}

		if (log.isInfoEnabled()) {
			log.info("配置项变更{}项，内容为：{}", allChangedConfigList.size(), allChangedConfigList.toString());
		}

		return allChangedConfigList;
	}

	/**
	 * 获取满足ChangedHandler绑定变更项的变更记录列表，供后处理函数处理，满足注解指定ChangedHandler范围的变更信息
	 * 
	 * @param updatingItems
	 *            待更新项
	 * @param isRemoved
	 *            是否true为删除操作，反之为Add or Update
	 * @return
	 */
	public List<ChangedConfig> getMatchedList(HashMap<String, String> updatingItems, boolean isRemoved) {
		List<ChangedConfig> changedConfigList = new ArrayList<ChangedConfig>();
		DynamicConfigStore store = DynamicConfigStore.instance();
		Set<String> allKeySet = store.getAllKeys();
		Iterator<String> updatingItemKeyIterator = updatingItems.keySet().iterator();

		if (log.isInfoEnabled()) {
			log.info("匹配后待处理项:{}项,{}", updatingItems.size(), updatingItems.toString());
			log.info("启用更新模式：{}", !isRemoved);
		}

		while (updatingItemKeyIterator.hasNext()) {
			String key = updatingItemKeyIterator.next();
			if (allKeySet.contains(key)) {
				if (match(key, this.keyPattern)) {
					ChangedConfig cConfig = null;
					if (!isRemoved) {
						cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key),
								ConfigOperation.Update);
					} else {
						// Unlike getAllMatchedList, the new value for a removal comes from
						// updatingItems rather than from the store.
						cConfig = new ChangedConfig(key, store.get(key), updatingItems.get(key),
								ConfigOperation.Delete);
					}
					changedConfigList.add(cConfig);
				}
			} else {
				if (match(key, this.keyPattern) && !isRemoved) {
					// 新增配置项
					changedConfigList.add(new ChangedConfig(key, null, updatingItems.get(key), ConfigOperation.Add));
				}
			}
		}

		if (log.isInfoEnabled()) {
			log.info("ChangHandler处理{}个配置项，内容为：{}", changedConfigList.size(), changedConfigList.toString());
		}

		return changedConfigList;
	}

	/**
	 * A pattern containing "*" has every "*" removed and is then matched as a prefix; otherwise
	 * the key must equal it exactly. For example, "db.*" becomes "db.", which matches "db.url"
	 * (index 0) but not "x.db.url" (index 2). A pattern of just "*" becomes empty and matches
	 * every key.
	 */
	private boolean match(String key, String pattern) {
		boolean status = false;

		if (pattern.contains("*")) {
			String strippedPattern = pattern.replaceAll("\\*", "");
			status = key.indexOf(strippedPattern) == 0;
		} else {
			status = key.equals(pattern);
		}

		return status;
	}

}
