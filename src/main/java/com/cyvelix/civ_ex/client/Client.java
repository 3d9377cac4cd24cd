/*
 * Opens the TCP connection to the trading server at the stored ip and port and exposes the
 * resulting socket publicly.
 */
package com.cyvelix.civ_ex.client;

import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/** 
* @Des : 用户交易服务器
*/

public class Client{
	private String ip;//服务器ip
	
	private int port;//服务器端口
	
	public Socket clientSocket;
	
	public Client(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}
	
	/**
	 * A still-connected previous socket is closed first, then a new one connects with a 3000 ms
	 * timeout; any IOException, including timeout or refusal, yields false.
	 */
	public boolean start()
	{
		try {
			Log.d(getClass().getName(), "开始连接外网服务器");
			if ((clientSocket != null)&& clientSocket.isConnected())
			{
				clientSocket.close();
			}
			clientSocket = new Socket();
			clientSocket.connect(new InetSocketAddress(ip, port), 3000);
			return clientSocket.isConnected();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}
	
}
