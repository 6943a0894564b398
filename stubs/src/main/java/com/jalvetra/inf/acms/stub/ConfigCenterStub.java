package com.jalvetra.inf.acms.stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.jalvetra.inf.acms.client.core.ChangedConfig;
import com.jalvetra.inf.acms.client.util.UrlUtil;
import com.jalvetra.inf.acms.remoting.HessianAppRegisterService;
import com.jalvetra.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.jalvetra.inf.acms.remoting.HessianConfigRetrieveService;
import com.jalvetra.inf.acms.remoting.MdpNotifyRequest;
import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;
import com.jalvetra.inf.acms.remoting.dto.RegisterMsgDto;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;

/**
 * 配置中心的替身（stand-in）：配置中心本身不在本项目中。
 * 它在acms.properties的三个URL上通过Hessian提供客户端调用的服务，
 * 运行内嵌的ActiveMQ，并在一个主题上发布MdpNotifyRequest（配置变更和内存查询）。
 */
public class ConfigCenterStub implements HessianConfigRetrieveService,
		HessianAppRegisterService, HessianClientMemoryDatasRecordService {

	public static final String BROKER_URL = "tcp://127.0.0.1:61616";

	public static final String TOPIC = "acms.config.topic";

	private static final String USAGE = "commands: set KEY VALUE | del KEY | app NAME [IP] | pattern KEYPATTERN [IP]";

	// 配置中心的配置数据，启动时从configs.properties读入
	public final Map<String, String> configs = new ConcurrentHashMap<String, String>();

	// 收到的注册消息和内存数据报告
	public final List<RegisterMsgDto> registrations = new CopyOnWriteArrayList<RegisterMsgDto>();
	public final List<MemoryDatasInfoDto> reports = new CopyOnWriteArrayList<MemoryDatasInfoDto>();

	private final AtomicLong ids = new AtomicLong();

	private HttpServer server;
	private BrokerService broker;
	private Connection connection;
	private Session session;
	private MessageProducer producer;

	public void start() throws Exception {
		Properties props = new Properties();
		InputStream in = ConfigCenterStub.class.getResourceAsStream("/configs.properties");
		try {
			props.load(in);
		} finally {
			in.close();
		}
		for (String key : props.stringPropertyNames()) {
			configs.put(key, props.getProperty(key));
		}

		URL url = new URL(UrlUtil.getClientProperty("configRetriveService.url"));
		server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		serve("configRetriveService.url", HessianConfigRetrieveService.class);
		serve("appRegisterService.url", HessianAppRegisterService.class);
		serve("clientMemoryDatasRecordService.url", HessianClientMemoryDatasRecordService.class);
		server.start();

		broker = new BrokerService();
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.addConnector(BROKER_URL);
		broker.start();
		connection = new ActiveMQConnectionFactory(BROKER_URL).createConnection();
		connection.start();
		session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		producer = session.createProducer(session.createTopic(TOPIC));
		System.out.println("configuration center stand-in started, " + configs.size() + " configs, broker " + BROKER_URL);
	}

	private void serve(String urlKey, Class<?> api) throws IOException {
		final HessianSkeleton skeleton = new HessianSkeleton(this, api);
		server.createContext(new URL(UrlUtil.getClientProperty(urlKey)).getPath(), exchange -> {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				skeleton.invoke(exchange.getRequestBody(), out);
			} catch (Exception e) {
				throw new IOException(e);
			}
			exchange.getResponseHeaders().set("Content-Type", "x-application/hessian");
			exchange.sendResponseHeaders(200, out.size());
			exchange.getResponseBody().write(out.toByteArray());
			exchange.close();
		});
	}

	public void stop() throws Exception {
		connection.close();
		broker.stop();
		server.stop(0);
	}

	@Override
	public HashMap<String, String> retriveConfig(String option) {
		// 带'*'时去掉'*'按前缀匹配，否则key必须完全相同
		HashMap<String, String> result = new HashMap<String, String>();
		String prefix = option.replace("*", "");
		for (Map.Entry<String, String> entry : configs.entrySet()) {
			if (option.contains("*") ? entry.getKey().startsWith(prefix) : entry.getKey().equals(option)) {
				result.put(entry.getKey(), entry.getValue());
			}
		}
		System.out.println("retriveConfig " + option + ": " + result);
		return result;
	}

	@Override
	public void registerMsg(RegisterMsgDto msg) {
		registrations.add(msg);
		System.out.println("registerMsg appName=" + msg.getAppName() + " keyPatterns=" + Arrays.toString(msg.getKeyPatterns())
				+ " ip=" + msg.getIp() + " handlerKeys=" + Arrays.toString(msg.getHandlerKeys()) + " date=" + msg.getDate());
	}

	@Override
	public void recordMemoryDatas(MemoryDatasInfoDto infoDTO) {
		reports.add(infoDTO);
		StringBuilder sb = new StringBuilder("recordMemoryDatas id=").append(infoDTO.getId())
				.append(" appName=").append(infoDTO.getAppName()).append(" ip=").append(infoDTO.getIp())
				.append(" date=").append(infoDTO.getDate());
		for (ChangedConfig cfg : infoDTO.getConfigs().values()) {
			sb.append(System.lineSeparator()).append("  ").append(cfg);
		}
		System.out.println(sb);
	}

	/**
	 * 发布sendDynConfig，返回操作id
	 */
	public synchronized long publishChange(HashMap<String, String> dynconfigs, boolean isRemove) throws Exception {
		MdpNotifyRequest request = new MdpNotifyRequest();
		request.setMethodName(MdpNotifyRequest.SENDDYNCONFIG);
		request.setOperationId(ids.incrementAndGet());
		request.setDynconfigs(dynconfigs);
		request.setRemove(isRemove);
		producer.send(session.createObjectMessage(request));
		System.out.println("published sendDynConfig id=" + request.getOperationId() + " isRemove=" + isRemove + " " + dynconfigs);
		return request.getOperationId();
	}

	/**
	 * 发布lookupClientStore，ip为null时不按IP匹配，返回查询id
	 */
	public synchronized long publishLookup(String identity, boolean isApp, String ip) throws Exception {
		MdpNotifyRequest request = new MdpNotifyRequest();
		request.setMethodName(MdpNotifyRequest.LOOKUPCLIENTSTORE);
		request.setLookupid(ids.incrementAndGet());
		request.setIdentity(identity);
		request.setApp(isApp);
		request.setIp(ip);
		producer.send(session.createObjectMessage(request));
		System.out.println("published lookupClientStore id=" + request.getLookupid() + " identity=" + identity
				+ " isApp=" + isApp + " ip=" + ip);
		return request.getLookupid();
	}

	void command(String line) throws Exception {
		String[] parts = line.trim().split("\\s+", 3);
		String ip = parts.length == 3 ? parts[2] : null;
		HashMap<String, String> dynconfigs = new HashMap<String, String>();
		if (parts[0].equals("set") && parts.length == 3) {
			configs.put(parts[1], parts[2]);
			dynconfigs.put(parts[1], parts[2]);
			publishChange(dynconfigs, false);
		} else if (parts[0].equals("del") && parts.length == 2) {
			dynconfigs.put(parts[1], configs.remove(parts[1]));
			publishChange(dynconfigs, true);
		} else if ((parts[0].equals("app") || parts[0].equals("pattern")) && parts.length >= 2) {
			publishLookup(parts[1], parts[0].equals("app"), ip);
		} else {
			System.out.println(USAGE);
		}
	}

	public static void main(String[] args) throws Exception {
		ConfigCenterStub stub = new ConfigCenterStub();
		stub.start();
		System.out.println(USAGE);
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		String line;
		// 标准输入结束后服务继续运行，直到进程被停止
		while ((line = reader.readLine()) != null) {
			stub.command(line);
		}
	}
}
