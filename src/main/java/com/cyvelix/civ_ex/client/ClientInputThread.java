/*
 * Reads framed packets from the socket on its own thread: each pass fills a fixed-size header,
 * takes the body length from PacketHandler.getBodySize, reads that many body bytes in chunks, and
 * hands header plus body as one ByteBuffer to messageListener. End of stream or any exception
 * posts an exit message to serviceHandler and stops the loop. setMessageListener must be called
 * before packets arrive, since run dereferences the listener directly.
 */
package com.cyvelix.civ_ex.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvelix.civ_ex.protocol.PacketHandler;
import com.cyvelix.civ_ex.protocol.ResponseProtocol;
import com.cyvelix.civ_ex.service.CivexService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/*****************************************************************************
 *  客户端 输入线程
 *****************************************************************************/

public class ClientInputThread extends Thread
{
	private MessageListener	messageListener;// 接口
	
	private Handler serviceHandler;
	
	private InputStream inputStream;
	
	private ByteArrayOutputStream outStream;//用于存放从inputStream读到的byte数据
	
	byte[] header = new byte[ResponseProtocol.SIZE_PACK_HEADER];
	
	private static final int READ_CHUNK_SIZE = 8192;// 每次从inputStream读取的最大字节数
	
	private boolean isThreadRun = true;
	
	public ClientInputThread(Socket s, Handler serviceHandler) throws IOException
	{
		this.serviceHandler = serviceHandler;

		inputStream = s.getInputStream();
		outStream = new ByteArrayOutputStream();
	}
	
	public void setMessageListener(MessageListener messageListener)
	{
		this.messageListener = messageListener;
	}

	@Override
	public void run()
	{
		// 循环获取数据包
		while (isThreadRun)
		{
			try
			{				
				// 清空缓冲区
				outStream.reset();
				int bytesRead = 0;
				//读包头
				byte[] headerBuff = new byte[ResponseProtocol.SIZE_PACK_HEADER];
				int sumBytesRead = 0;// 用于统计本次数据包读了多少字节，初始为0
				while (sumBytesRead < ResponseProtocol.SIZE_PACK_HEADER)
				{
					// read may return fewer bytes than asked, so the unread tail of the header
					// keeps being filled until it is complete or the stream ends.
					bytesRead = inputStream.read(headerBuff, sumBytesRead, ResponseProtocol.SIZE_PACK_HEADER- sumBytesRead);
					if (bytesRead == -1)
					{
						break;
					}
					sumBytesRead += bytesRead;
				}
				// -1 means the peer closed mid-header; the partial header is dropped and the
				// thread ends.
				if (bytesRead != -1)
				{
					outStream.write(headerBuff, 0, sumBytesRead);
				}				
				else
				{
					noticeClientOutputThreadExit();
					break;
				}				

				//读包剩余部分, 数据包较大时需要多次读
				int bodySize = PacketHandler.getBodySize(ByteBuffer.wrap(headerBuff));
				if(bodySize > 0)
				{
					// The chunk buffer is capped at 8192 bytes; for example bodySize 20000 is read
					// as at most 8192, 8192, then 3616 bytes, since a read may return less.
					byte[] buff = new byte[Math.min(bodySize, READ_CHUNK_SIZE)];
					sumBytesRead = 0;// 用于统计本次数据包读了多少字节，初始为0
					while (sumBytesRead < bodySize)
					{
						bytesRead = inputStream.read(buff, 0, Math.min(buff.length, bodySize- sumBytesRead));
						if (bytesRead == -1)
						{
							break;
						}
						outStream.write(buff, 0, bytesRead);
						sumBytesRead += bytesRead;
					}
					
					if (bytesRead != -1)
					{
						Log.i(getClass().getName(), "bodySize:"+bodySize);
					}	
					else
					{
						noticeClientOutputThreadExit();
						return;
					}
				}				
				// The buffer holds the header followed by the body, so its capacity is
				// SIZE_PACK_HEADER plus bodySize.
				ByteBuffer dataBuffer = ByteBuffer.wrap(outStream.toByteArray());
				outStream.reset();

				Log.i(getClass().getName(),"接收数据包的大小:" +dataBuffer.capacity());
				messageListener.dispatchMessage(dataBuffer);
			} catch (Exception e)
			{
				e.printStackTrace();
				noticeClientOutputThreadExit();
				break;
			}
		} 
		
	}

	/**
	 * Only clears the flag, which is checked between packets; a thread blocked in read keeps
	 * waiting until data or end of stream arrives.
	 */
	public void closeThread()
	{
		this.isThreadRun = false;
	}

	/**
	 * 当ClientInputThread线程退出时, 通过serviceHandler发送一个消息进行通知.
	 */
	public void noticeClientOutputThreadExit()
	{
		Log.e(getClass().getName(), "ClientInputThread退出");
		Message msg = serviceHandler.obtainMessage();
		msg.what = CivexService.clientOutputThreadExit;
		msg.sendToTarget();
	}

}
