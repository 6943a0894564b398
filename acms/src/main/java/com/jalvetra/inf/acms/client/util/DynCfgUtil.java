/*
 * Keeps configuration as key=value lines in one file under the JVM temp directory. The file name
 * is derived once, in the static initializer, from the app name and key patterns in
 * ConfigInitLoadingConfigurer, so both must be configured before the class is first used or its
 * initialization fails. store overwrites the whole file, load parses it back, and refresh combines
 * them to either replace the file or merge new entries over the stored ones. All three are
 * synchronized on the class, so file access is serialized.
 */
package com.jalvetra.inf.acms.client.util;

import com.jalvetra.inf.acms.client.DynamicConfigException;
import com.jalvetra.inf.acms.client.config.ConfigInitLoadingConfigurer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 存放动态刷新配置信息的Store
 * 使用key=value的文本存储型式
 */
public class DynCfgUtil {

  private static final Logger log = LoggerFactory.getLogger(DynCfgUtil.class);

  /**
   * Only read and written through its accessors; store, load and refresh do not consult it.
   */
  private static boolean localStoreEnabled = true;// 是否打开本地存储配置
  private static String lineSeparator = System.getProperty("line.separator");
  private static String localStoreUrl;

  static {
    // 获取本地存配置文件的路径，位于临时目录下
    String filename = getLocalStoreName();
    StringBuilder sb = new StringBuilder();
    sb.append(System.getProperty("java.io.tmpdir")).append(System.getProperty("file.separator")).append(filename);

    localStoreUrl = sb.toString();
  }

  private static InputStream getLocalStoreStream() throws FileNotFoundException {
    return new FileInputStream(localStoreUrl);
  }

  private static File getOutputFile() {
    return new File(localStoreUrl);
  }

  public static boolean isLocalStoreEnabled() {
    return localStoreEnabled;
  }

  public static void setLocalStoreEnabled(boolean localStoreEnabled) {
    DynCfgUtil.localStoreEnabled = localStoreEnabled;
  }

  /**
   * 存储配置信息，采用key=value的文本型方式
   *
   * @param map 需要存储的参数
   */
  public static synchronized void store(HashMap<String,String> map) {
    Iterator<String> keyItor = map.keySet().iterator();
    Writer fw = null;
    try {
      // FileWriter without append truncates the file, so the given map becomes the entire stored
      // content; write errors are logged, not thrown.
      fw = new BufferedWriter(new FileWriter(getOutputFile()));
      while(keyItor.hasNext()) {
        String key = keyItor.next();
        fw.write(key + "=" +  map.get(key) + lineSeparator);
      }
    } catch (IOException e) {
      if(log.isErrorEnabled())
        log.error("更新本地存储配置信息失败:" + e.getMessage());
    } finally {
      if (fw != null) {
        try {
          fw.close();
        } catch (IOException e) {
          if (log.isWarnEnabled()) {
            log.warn("输入流关闭失败，可能导致内存泄露:{}", e);
          }
        }
      }
      fw = null;
    }
  }

/**
   * 从file里载入配置信息，采用key=value的文本
   * 注意==>>>这个可以加cach, 不过要注意刷新
   *
   * @return  HashMap<String,String>
   */
  public static synchronized HashMap<String,String> load() {
    HashMap<String,String> map = new HashMap<String,String>();
    BufferedReader bfr = null;
    try {
      bfr = new BufferedReader(new InputStreamReader(getLocalStoreStream()));
      String line = bfr.readLine();
      while (line != null) {
        // Blank lines and lines whose first non-space character is '#' are skipped.
        if(line.trim().length() == 0 || line.trim().indexOf("#") == 0) {
          line = bfr.readLine();
          continue;
        }
        // Splits on the first '=', so 'a=b=c' yields key 'a' and value 'b=c'. Lines without '='
        // are dropped, and keys keep any surrounding spaces because the line is not trimmed here.
        int idx = line.indexOf("=");
        if (idx != -1) {
          map.put(line.substring(0, idx), line.substring(idx + 1));
        }
        line = bfr.readLine();
      }
      return map;

    } catch (Exception e) {
      if(log.isErrorEnabled())
        log.error("在远程获取配置失效情况下，从本地存储{}加载配置信息失败：{}", localStoreUrl, e.getMessage());
      // A missing file or read error surfaces as a RuntimeException carrying only the original
      // message.
      throw new RuntimeException(e.getMessage());
    } finally {
      if (bfr != null) {
        try {
          bfr.close();
        } catch (IOException e) {
        }
      }
      bfr = null;
    }
  }

  /**
   * 就所传入的配置信息更新到本地，新的替换老化
   * 需要Strage进程同步，因为多个动态信息更新时，可能同时发生Strage的操作
   * 根据设定的标志决定是否继承过去的配置，即产生两种刷新方法
   * @param map 新的配置信息
   * @param isClear 是否清除老配置信息
   */
  public static synchronized void refresh(HashMap<String,String> map, boolean isClear) {
    //如果不继承从远程下载的配置，则仅仅采用从Server端的配置
    HashMap<String,String> extendingMap = new HashMap<String,String>();
    // With isClear false and an existing file, stored entries are loaded first and the new map
    // overrides matching keys; for example stored {a=1,b=2} plus new {b=3} is written as
    // {a=1,b=3}.
    if (!isClear && getOutputFile().exists())
    {
      extendingMap = load();
    }
    extendingMap.putAll(map);
    store(extendingMap);
  }

  /**
   * 就所传入的配置信息更新到本地，新的替换老化
   * 需要Strage进程同步，因为多个动态信息更新时，可能同时发生Strage的操作
   * refresh方法的默认行为，清除原有配置
   * @param map 新的配置信息
   */
  public static synchronized void refresh(HashMap<String,String> map) {
    // The default replaces the file rather than merging.
    refresh(map, true);
  }

  /**
   * 从ConfigInitLoadingConfigurer配置类，获取本地存储的文件部分，
   * 该部分需要不同的keyPatterns产生不同的文件名称，即多个native模式时
   * 需要不同的客户端配置，即一个Tomcat里有多个应用系统，各自按需取配置的情况
   * KeyPatterns, AppName配置的是为完整的一个字符串，没有格式要求，理论上
   * 可以字串拼接，一个模式定义的范围以外的不同的字串，拼接后也相同
   * 文件名取拼接串hashCode的绝对值，不带扩展名
   * @return 字符串结果
   */
  private static String getLocalStoreName() {
    String[] keyPatterns = ConfigInitLoadingConfigurer.getKeyPatterns();
    String appName = ConfigInitLoadingConfigurer.getAppName();
    // Either setting left null throws DynamicConfigException, and so does a combined string that
    // is blank after skipping blank patterns.
    if(keyPatterns != null && appName != null) {
      StringBuilder sb = new StringBuilder();
      sb.append(appName);
      for (int i = 0; i < keyPatterns.length; i++) {
          if(!StringUtils.isBlank(keyPatterns[i]))
            sb.append(keyPatterns[i]);
      }
      if(StringUtils.isBlank(sb.toString())) {
        if(log.isErrorEnabled())
            log.error("ConfigInitLoadingConfigurer类配置keyPatterns/appName属性有误，不能为空格/Tab");
        throw new DynamicConfigException(
                "the filed keyPatterns/appName of class " + "ConfigInitLoadingConfigurer not be configured errorly");

      }
      // 做下负数索引的处理，hash值是根据hashcode的到的值，不一定不冲突
      return String.valueOf(Math.abs(sb.toString().hashCode()));
    }
    else {
      if (log.isErrorEnabled())
       log.error("ConfigInitLoadingConfigurer类未配置keyPatterns/appName属性");
      throw new DynamicConfigException(
              "the filed keyPatterns/appName of class " + "ConfigInitLoadingConfigurer not be configured");
    }

  }

}
