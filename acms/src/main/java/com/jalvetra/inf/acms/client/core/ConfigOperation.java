/*
 * Select marks entries reported for a store look-up rather than a change.
 */
package com.jalvetra.inf.acms.client.core;

/**
 * 配置项的操作类型：新增、修改、删除、查询
 */
public enum ConfigOperation {
	Add, Update, Delete, Select
}
