/*
 * Returns this host's first non-loopback, site-local IPv4 address and caches it in static fields,
 * so once a match is found later calls skip the interface scan.
 */
package com.jalvetra.inf.acms.client.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IpUtil {

	private static final Logger log = LoggerFactory.getLogger(IpUtil.class);

	/**
	 * 是否在多种网络接口情况下，只查找一次,标志位
	 */
	private static boolean isFind = false;

	private static String ip = "unknown IP";

	/**
	 * 获取第一个有效的局域网地址
	 * 
	 * @return 局域网IPv4地址，找不到时为默认值
	 */
	public static String getLocalIp() {

		try {
			Enumeration<NetworkInterface> nilist = NetworkInterface
					.getNetworkInterfaces();
			while (nilist.hasMoreElements() && !isFind) {
				NetworkInterface nic = nilist.nextElement();
				Enumeration<InetAddress> addrs = nic.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress ia = addrs.nextElement();
	
					// Site-local covers the private 10/8, 172.16/12 and 192.168/16 ranges; a ':'
					// in the text marks an IPv6 address, which is skipped.
					if (!ia.isLoopbackAddress() && ia.isSiteLocalAddress()
							&& ia.getHostAddress().indexOf(":") == -1) {
						ip = ia.getHostAddress();
						isFind = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			// Any lookup error replaces the cached value with this marker; with no match and no
			// error, the initial 'unknown IP' is returned.
			ip = "Unknown_IP_info";
			if(log.isWarnEnabled())
				log.warn("获取网络接口信息时报错，主机IP信息表示为Unknown_IP_info");
		}

		return ip;
	}
}
