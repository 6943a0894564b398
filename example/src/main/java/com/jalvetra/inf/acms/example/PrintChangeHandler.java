/*
 * A ChangeHandler that prints each ChangedConfig through its toString, one line per change and in
 * list order; an empty list prints nothing.
 */
package com.jalvetra.inf.acms.example;

import com.jalvetra.inf.acms.client.core.ChangeHandler;
import com.jalvetra.inf.acms.client.core.ChangedConfig;

import java.util.List;

/**
 * 打印收到的每一个配置变更
 */
public class PrintChangeHandler implements ChangeHandler {

	@Override
	public void handle(List<ChangedConfig> changeItemList) {
		for (ChangedConfig cfg : changeItemList) {
			System.out.println("changed: " + cfg);
		}
	}
}
