package com.jalvetra.inf.acms.remoting;

import com.jalvetra.inf.acms.remoting.dto.MemoryDatasInfoDto;

/***
 * client调用,sender，push,listener,task,即连接orp的client 通知orp将内存数据写入zk
 * config,sender,listener,task.在第一次重新调用orp时.调用该方法,orp应立即把包含的数据写入zk.
 *
 */
public interface HessianClientMemoryDatasRecordService {
    
    /***
     * push,config,listener,task在第一次注册时.内存中生成相应的数据.若sender调用该接口.不会马上写入zk.
     * 此方法client调用,给orp发给送心跳上来,则同时将数据更新到zk.
     * @param infoDTO
     */
    public void recordMemoryDatas(MemoryDatasInfoDto infoDTO);

}
