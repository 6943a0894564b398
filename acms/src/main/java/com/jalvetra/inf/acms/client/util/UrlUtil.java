/*
 * Loads the client properties file once in the static initializer and lazily builds Hessian
 * proxies for the register, memory-record and config-retrieve services from URLs in it. Each
 * getter creates its proxy with TimeoutHessianProxyFactory on first call and returns the same
 * instance afterwards. A creation failure throws DynamicConfigException and leaves the field null,
 * so a later call tries again. Failure to load the file aborts class initialization, so no getter
 * is usable without it.
 */
package com.jalvetra.inf.acms.client.util;

import com.caucho.hessian.client.HessianProxyFactory;
import com.jalvetra.inf.acms.client.DynamicConfigException;
import com.jalvetra.inf.acms.remoting.HessianAppRegisterService;
import com.jalvetra.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.jalvetra.inf.acms.remoting.HessianConfigRetrieveService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlUtil {

	/**
	 * Lower-cased once so isWindows and isLinux can match substrings, for example 'windows' in
	 * 'Windows 10'.
	 */
	private static String os = System.getProperty("os.name").toLowerCase();

	private static Properties props = new Properties();
	private static final Logger log = LoggerFactory.getLogger(UrlUtil.class);

	private static HessianAppRegisterService appRegisterService;
	private static HessianClientMemoryDatasRecordService memoryDatasRecordService;
	private static HessianConfigRetrieveService configRetrieveService;
	static {
		InputStream in = null;

		try {
			// On Windows the file comes from the classpath; elsewhere from
			// /opt/config/acms/acms.properties, falling back to
			// /opt/ci/config/acms/acms.properties when that file is absent.
			if (isWindows()) {
				log.info("load /properties/acms.properties...");
				in = UrlUtil.class.getResourceAsStream("/properties/acms.properties");
			} else {
				StringBuilder stringBuilder = new StringBuilder();
				String separator = File.separator;
				stringBuilder.append(separator).append("opt").append(separator)
						.append("config").append(separator).append("acms").append(separator).append("acms.properties");
             //稍微变通，可以支持不同目录
				log.info("load " +stringBuilder.toString()+"...");
				File file = new File(stringBuilder.toString());
				if(!file.exists()){
					log.info("load /opt/ci/config/acms/acms.properties ...");
					file = new File("/opt/ci/config/acms/acms.properties");
				}
				in = new FileInputStream(file);

			}
			// A missing classpath resource leaves in null and a missing fallback file makes
			// FileInputStream throw; both end in DynamicConfigException.
			props.load(in);
		} catch (Exception e) {
			if (log.isErrorEnabled())
				log.error(e.getMessage());
			throw new DynamicConfigException("初始化Hessian服务配置信息失败");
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

	/**
	 * 根据配置的appRegisterService.url创建Hessian注册服务
	 * 
	 * @return HessianAppRegisterService
	 */
	public static HessianAppRegisterService getAppRegisterService() {
		if (appRegisterService == null) {
			// The URL is read on each creation attempt, and only a successfully created proxy is
			// kept.
			String serviceUrl = props.getProperty("appRegisterService.url");
			try {
				HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				appRegisterService = (HessianAppRegisterService) hpf.create(
						HessianAppRegisterService.class, serviceUrl);

			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("ServiceUrl为").append(serviceUrl)
						.append("Hessian远程调用代理创建异常:")
						.append(e.getMessage());
				if (log.isErrorEnabled())
					log.error(sb.toString());
				throw new DynamicConfigException(sb.toString());
			}
		}

		return appRegisterService;
	}

	public static HessianClientMemoryDatasRecordService getMemoryDatasRecordService() {
		if (memoryDatasRecordService == null) {
			String serviceUrl = props
					.getProperty("clientMemoryDatasRecordService.url");
			try {
				HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				memoryDatasRecordService = (HessianClientMemoryDatasRecordService) hpf
						.create(HessianClientMemoryDatasRecordService.class,
								serviceUrl);

			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("ServiceUrl为").append(serviceUrl)
						.append("Hessian远程调用代理创建异常:")
						.append(e.getMessage());
				if (log.isErrorEnabled())
					log.error(sb.toString());
				throw new DynamicConfigException(sb.toString());
			}
		}

		return memoryDatasRecordService;
	}

	public static HessianConfigRetrieveService getConfigRetrieveService() {
		if (configRetrieveService == null) {
			// Uses the same property key as the default constructor of
			// HessianConfigRetrieveServiceImp, but the two keep separate proxies.
			String serviceUrl = props.getProperty("configRetriveService.url");
			try {
				HessianProxyFactory hpf = new TimeoutHessianProxyFactory();
				configRetrieveService = (HessianConfigRetrieveService) hpf
						.create(HessianConfigRetrieveService.class, serviceUrl);

			} catch (Exception e) {
				StringBuilder sb = new StringBuilder();
				sb.append("ServiceUrl为").append(serviceUrl)
						.append("Hessian远程调用代理创建异常:")
						.append(e.getMessage());
				if (log.isErrorEnabled())
					log.error(sb.toString());
				throw new DynamicConfigException(sb.toString());
			}
		}

		return configRetrieveService;
	}

	public static String getClientProperty(String key) {

		// Returns null when the key is absent from the loaded file.
		return props.getProperty(key);
	}

	public static boolean isLinux() {
		// A substring test, so any os.name containing 'linux' counts.
		if (os.indexOf("linux") >= 0)
			return true;
		else
			return false;
	}

	public static boolean isWindows() {
		if (os.indexOf("windows") >= 0)
			return true;
		else
			return false;
	}
}
