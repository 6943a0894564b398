/*
 * Callback that receives the changed configuration items matched by its registered key pattern.
 */
package com.jalvetra.inf.acms.client.core;

import java.util.List;

public interface ChangeHandler {

	public void handle(List<ChangedConfig> changeItemList);
}
