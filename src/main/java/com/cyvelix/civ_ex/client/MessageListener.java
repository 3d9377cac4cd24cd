/*
 * Callback through which ClientInputThread passes each received packet, as a ByteBuffer, to its
 * consumer.
 */
package com.cyvelix.civ_ex.client;

/**
* @Des : 通过接口的方式将客户端的输入线程收到的消息发送给客户端
*/

public interface MessageListener {
	public void dispatchMessage(Object obj);
}
