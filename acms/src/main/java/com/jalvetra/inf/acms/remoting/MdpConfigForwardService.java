package com.jalvetra.inf.acms.remoting;

import java.util.HashMap;

/**
 * orp mdp 远程调用
 */
public interface MdpConfigForwardService {

    /**
     * 发送动态配置信息到mdp
     * @param operationId 操作id
     * @param dynconfigs 动态配置信息
     * @param isRemove true删除正在运行的组件,false组件不在线时操作缓存
     */
    public void sendDynConfig(long operationId, HashMap<String, String> dynconfigs, boolean isRemove);

    /**
     * 查询内存中配置信息，orp 参数不为us/us
     * @param lookupid 查询id
     * @param identity 组件id Id，下列接口与此接口一样
     * @param isApp true 应用组件 ， false 推送组件
     */
    public void lookupClientStore(long lookupid, String identity, boolean isApp);

    /**
     * 查询内存中配置信息，orp 参数为us/us
     * @param lookupid 查询id
     * @param identity 组件id Id
     * @param ip 应用组件ip,如不是应用组件传空字符串
     * @param isApp true为应用组件
     */
    public void lookupClientStore(long lookupid, String identity, String ip, boolean isApp);

}
