/*
 * Receives configuration pushes and lookup requests from the server, keeps only what belongs to
 * this client, and either applies it to the in-memory DynamicConfigStore or reports current values
 * back. A key belongs to this client when it starts with one of the ConfigInitLoadingConfigurer
 * key patterns once every '*' is removed from that pattern. App-wide lookups instead compare the
 * configured application name. Lookups read values through DynamicConfigLoader.getMulti with a
 * regex built by genKeyPattern and send them to the memory-record Hessian service obtained from
 * UrlUtil.
 */
package com.jalvetra.inf.acms.client.service;

import com.jalvetra.inf.acms.client.DynamicConfigLoader;
import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;
import com.jalvetra.inf.acms.client.core.ChangedConfig;
import com.jalvetra.inf.acms.client.core.ConfigOperation;
import com.jalvetra.inf.acms.client.core.DynamicConfigStore;
import com.jalvetra.inf.acms.client.util.IpUtil;
import com.jalvetra.inf.acms.client.util.UrlUtil;
import com.jalvetra.inf.acms.remoting.HessianClientMemoryDatasRecordService;
import com.jalvetra.inf.acms.remoting.MdpConfigForwardService;
import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 配置服务端点
 * 服务端通过消息通知配置增减，实现在线发布，配置收发的入口
 *
 */
public class MdpConfigForwardServiceImp implements MdpConfigForwardService {

  private static final Logger log = LoggerFactory.getLogger(MdpConfigForwardServiceImp.class);

  public MdpConfigForwardServiceImp() {
	}

  /**
   * Server端发送的配置信息，如果本地存储了该
   * 信息，需要进行存储或处理，或者更新动态存
   * 储内容或者从持久存储里删除
   *
   * @param dynConfigs 传过来的配置信息Map
   * @param isRemove 是否从客户端存储中删除
   */
  @Override
  public void sendDynConfig(long operationId, HashMap<String,String> dynConfigs, boolean isRemove) {

    HashMap<String,String> re = filter(dynConfigs);

    // An empty filter result means no key concerns this client, so neither store is touched.
    if(re.size() > 0) {
      if(isRemove)
          deleteFromDynStore(operationId, re);
      else
          store2DynStore(operationId, re);
    }
  }

  /**
   * 根据ConfigInitLoadingConfigurer配置的keyPatterns属性过滤，
   * 保留dynConfigs里以去掉*后的模式开头的元素
   *
   * @return filtered dynconfigs
   */
  protected HashMap<String,String> filter (HashMap<String,String> dynConfigs) {
   if(log.isDebugEnabled())
    log.debug("服务器端发送的消息map：" + dynConfigs.toString());

    HashMap<String,String> result = new HashMap<String, String>();
    String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
    Iterator<String> keyItor = dynConfigs.keySet().iterator();
    while(keyItor.hasNext()) {
      String key = keyItor.next();
      //只要匹配一个就存入result
      //去掉模式里的*后按前缀匹配
      for(String keyPattern : keyPatterns) {
        // Only '*' is removed, so pattern 'app.db*' becomes 'app.db' and key 'app.db.url' matches
        // while 'other.x' does not. A pattern of just '*' becomes empty and matches every key,
        // since indexOf of an empty string is 0. A key matching several patterns is simply put
        // again with the same value.
        String changedPattern =  keyPattern.replace("*","");
        if(key.indexOf(changedPattern) == 0)
          result.put(key, dynConfigs.get(key));
      }
    }
   if(log.isDebugEnabled())
    log.debug("匹配本客户端的消息map：" + result.toString());
    return result;
  }

  protected void deleteFromDynStore(long operationId, HashMap<String, String> dynConfigs) {
    DynamicConfigStore.instance().delete(operationId, dynConfigs);
  }

  protected void store2DynStore (long operationId, HashMap<String, String> dynConfigs) {
    DynamicConfigStore.instance().update(operationId, dynConfigs, true, true);
  }

  @Override
  public void lookupClientStore(long id, String name, boolean isApp) {
    if(checkMatched(name, isApp)) {
      doLookUpClientStore(id, name, isApp, false);
    }
  }

  /***
   *
   * @param name ClientId || Nodepath
   * @param isApp 是否按应用名匹配
   * @return 是否匹配本客户端
   */
  protected boolean checkMatched(String name, boolean isApp) {
    boolean status = false;
    if(!isApp) {
      // ClientId是以/开头的节点的全路径，而模式是[a-zA-Z]或者*开头
      // 与filter相同，去掉模式里的*后按前缀匹配
      String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
      for (int i = 0; i < keyPatterns.length; i++) {
        if(name.indexOf(keyPatterns[i].replace("*","")) == 0) {
          status = true;
          break;
        }
      }
    }
    else {
      // For app-wide requests the name must equal the configured app name, ignoring case.
      status = name.equalsIgnoreCase(ConfigInitLoadingConfigurer.getAppName());
    }
    return status;
  }

  protected void doLookUpClientStore(long id, String name, boolean isApp, boolean isSingleKey) {
    HashMap<String,String> resultMap;

    if(isApp) {
      // An app-wide lookup takes every key through the regex '.*'.
      resultMap = DynamicConfigLoader.getMulti(".*");
    }
    else {
      String keyPattern = genKeyPattern(name, isSingleKey);
      resultMap = DynamicConfigLoader.getMulti(keyPattern);
    }

    HashMap<String, ChangedConfig> lookupMap = new HashMap<String, ChangedConfig>();
    Iterator<String>  keyIterator = resultMap.keySet().iterator();
    while(keyIterator.hasNext()) {
      String key = keyIterator.next();
      // Old and new value are both the current value, tagged Select, because this reports state
      // rather than a change.
      lookupMap.put(key, new ChangedConfig(key,
                                           resultMap.get(key),
                                           resultMap.get(key),
                                           ConfigOperation.Select));
    }
    // One attempt with no wait between attempts.
    sendMessage(id, lookupMap, 1, 0);
  }

  public void sendMessage(long id, HashMap<String, ChangedConfig> resultMap, int retry, int timeout) {
    boolean status = true;
    // Each failed attempt sleeps timeout seconds before the next; with retry 0 nothing is sent and
    // nothing is logged.
    for(int i=0; i<retry; i++) {
      try {
        HessianClientMemoryDatasRecordService memoryDatasRecordService = UrlUtil.getMemoryDatasRecordService();
        memoryDatasRecordService.recordMemoryDatas(new MemoryDatasInfoDto(id,
            ConfigInitLoadingConfigurer.getAppName(), IpUtil.getLocalIp(),resultMap, new Date()));
        break;
      }
      catch (Exception e) {
        status = false;
        try {
          Thread.sleep(timeout * 1000);
        }
        catch (Exception ie){
          if(log.isErrorEnabled())
            log.error("等待线程被中断");
          // Restores the interrupt flag that sleep cleared and stops retrying.
          Thread.currentThread().interrupt();
          break;
        }
      }
    }
    if(!status) {
      if(log.isErrorEnabled())
        log.error("HessianClientMemoryDatasRecordService服务异常");
    }
  }

  /***
   * 转换为正则表达式
   * @param keyPart 键或键的模式
   * @return 正则表达式
   */
  protected String genKeyPattern(String keyPart, boolean isSingleKey) {
    String value = "";
    if(keyPart.contains("*")) {
      // Every '*' is dropped and each '.' is escaped, so 'app.db*' becomes app\.db. With
      // isSingleKey false, '.*' is appended, giving the regex app\.db.* for all keys under that
      // prefix, while a single key stays an exact path.
      value = keyPart.replaceAll("\\*","");
    }
    else {
      value = keyPart;
    }
    if(value.contains(".")) {
      value = value.replaceAll("\\.","\\\\.");
    }
    StringBuilder sb = new StringBuilder();
    sb.append(value);
    // 如果是单key, 就是全路径
    if(!isSingleKey)
      sb.append(".*");
    return sb.toString();
  }

  @Override
  public void lookupClientStore(long id, String name, String ip, boolean isApp) {
    if(checkMatched(name, ip, isApp)) {
      doLookUpClientStore(id, name, isApp, false);
    }
  }

  protected boolean checkMatched(String name, String ip, boolean isApp) {
    boolean status = false;
    // The name check runs only when the given IP equals this host's address from IpUtil, compared
    // ignoring case.
    if(IpUtil.getLocalIp().equalsIgnoreCase(ip)) {
      status = checkMatched(name, isApp);
    }
    return status;
  }
}
