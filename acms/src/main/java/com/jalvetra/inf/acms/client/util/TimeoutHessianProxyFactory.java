/*
 * Subclasses Hessian's HessianProxyFactory only to set the two timeouts in its constructor; all
 * other proxy creation is inherited.
 */
package com.jalvetra.inf.acms.client.util;

import com.caucho.hessian.client.HessianProxyFactory;

/**
 * 设置了连接超时和读超时的Hessian代理工厂，配置中心不可用时调用失败而不是一直等待
 */
public class TimeoutHessianProxyFactory extends HessianProxyFactory {

	// 连接超时，单位毫秒
	private static final long CONNECT_TIMEOUT = 5000;

	// 读超时，单位毫秒
	private static final long READ_TIMEOUT = 30000;

	public TimeoutHessianProxyFactory() {
		setConnectTimeout(CONNECT_TIMEOUT);
		setReadTimeout(READ_TIMEOUT);
	}
}
