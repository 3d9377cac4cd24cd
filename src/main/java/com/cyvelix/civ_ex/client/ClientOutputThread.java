/*
 * Drains the shared CIV_EXApplication.sendQueue, blocking in take, and writes each non-EXIT task's
 * ByteBuffer to the socket; an EXIT task stops the thread only when its data equals
 * Config.ClientOutputThreadExit, and write errors are logged without ending the loop.
 */
package com.cyvelix.civ_ex.client;

import android.util.Log;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.config.Config;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

public class ClientOutputThread extends Thread
{
	private Task task;
	private OutputStream outputStream;
	private boolean isThreadRun = true;
	
	public ClientOutputThread(Socket s) throws IOException
	{
		super("ClientOutputThread");
		outputStream= s.getOutputStream();
	}

	@Override
	public void run()
	{
		// 循环发包
		while (isThreadRun)
		{
			try
			{
				task = CIV_EXApplication.sendQueue.take();
				if (task.type == Task.Type.EXIT)
				{
					// 跳出循环结束线程
					if((Integer)task.data==Config.ClientOutputThreadExit){
						Log.e(getClass().getName(), "ClientOutputThread退出");
						break;
					}
				}else{
										
					ByteBuffer sendBuffer = (ByteBuffer) task.data;
					Log.i(getClass().getName(), "发出数据包大小:"+sendBuffer.capacity());
					// The entire backing array is written, ignoring position and limit, so the
					// buffer must be sized exactly to the packet.
					outputStream.write(sendBuffer.array());
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				Log.e(getClass().getName(), "ClientOutputThread退出");
			}
		}
	}
	
	public void closeThread()
	{
		isThreadRun = false;
	}
}
