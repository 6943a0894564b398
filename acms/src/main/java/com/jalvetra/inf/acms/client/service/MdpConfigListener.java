/*
 * Receives JMS messages carrying an MdpNotifyRequest and forwards them by method name to the
 * MdpConfigForwardService given through setMcfServiceTarget, which must be set before messages
 * arrive. Messages that are not ObjectMessage are ignored without a log line, and method names
 * other than the two handled ones do nothing.
 */
package com.jalvetra.inf.acms.client.service;

import com.jalvetra.inf.acms.remoting.MdpConfigForwardService;
import com.jalvetra.inf.acms.remoting.MdpNotifyRequest;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/***
 * MdpConfigListener
 * 监听JMS发布的消息，当服务器有配置参数变化通知时，
 * mdp客户端做出相应转发通知
 *
 */
public class MdpConfigListener implements MessageListener {
	
	private static final Logger log = LoggerFactory.getLogger(MdpConfigListener.class);

	// 这个类负责接收配置的收发的所有端
	private MdpConfigForwardService mcfServiceTarget;
	public void setMcfServiceTarget(MdpConfigForwardService mcfServiceTarget) {
		this.mcfServiceTarget = mcfServiceTarget;
	}

	public void onMessage(Message message) {
		if (message instanceof ObjectMessage) {
			ObjectMessage om = (ObjectMessage)message;
			try {
				if (om.getObject() instanceof MdpNotifyRequest) {
					MdpNotifyRequest request = (MdpNotifyRequest) om.getObject();
					log.info("MethodName=" + request.getMethodName());
					if (MdpNotifyRequest.SENDDYNCONFIG.equals(request.getMethodName())) {
						mcfServiceTarget.sendDynConfig(request.getOperationId(), request.getDynconfigs(), request.isRemove());
					}
					else if(MdpNotifyRequest.LOOKUPCLIENTSTORE.equals(request.getMethodName())) {
						// When the request carries an IP, the overload that also checks this
						// host's address is used; otherwise only the name is matched.
						if(request.getIp() != null)
							mcfServiceTarget.lookupClientStore(request.getLookupid(), request.getIdentity(), request.getIp(), request.isApp());
						else
							mcfServiceTarget.lookupClientStore(request.getLookupid(), request.getIdentity(), request.isApp());
					}
				}
				else
					log.info("ObjectMessage not instanceof MdpNotifyRequest");
			} catch (JMSException e) {
				// JMS read errors are only logged, so the message is dropped without being
				// rethrown.
				log.error(e.getMessage());
			}
		}
	}
}
