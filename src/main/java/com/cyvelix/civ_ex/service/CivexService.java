/*
 * Keeps a socket connection to the server alive in the background and relays its data to the app
 * through broadcasts limited to this package. onCreate makes the Client and starts a ConnService
 * thread, whose connect result goes to handler. On success, handler swaps in fresh reader and
 * writer threads, starts the heartbeat timer and broadcasts; on failure or clientOutputThreadExit
 * it reconnects with growing delays. Packets from the input thread reach messageListener, which
 * rebroadcasts them and records the time. The heartbeat task reads that time and
 * CIV_EXApplication.connServiceState, which handler sets, to send heartbeats or close a silent
 * socket.
 */
package com.cyvelix.civ_ex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.cyvelix.civ_ex.CIV_EXApplication;
import com.cyvelix.civ_ex.api.CivexApi;
import com.cyvelix.civ_ex.client.Client;
import com.cyvelix.civ_ex.client.ClientInputThread;
import com.cyvelix.civ_ex.client.ClientOutputThread;
import com.cyvelix.civ_ex.client.MessageListener;
import com.cyvelix.civ_ex.client.Task;
import com.cyvelix.civ_ex.config.Config;
import com.cyvelix.civ_ex.contant.Constants;

import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicLong;

public class CivexService extends Service{
     /**
      * Replaced on every successful connect: the old pair is closed before new threads are built
      * on the current socket.
      */
     ClientInputThread clientInputThread;
     ClientOutputThread clientOutputThread;
     
     /**
      * Created once in onCreate and reused by every reconnect. The handler and the heartbeat task
      * both read its clientSocket.
      */
     private Client mClient;
    
    /**
     * 内部服务和服务器是否连接成功
     */
    boolean isconn=false;

    /**
     * 内部服务重连接次数，也是下次连接前等待的秒数
     */
    private int connectionTimes = 0;
    
    /** 获取消息的消息监听 */
    private MessageListener messageListener = new MessageListener() {

        // Broadcasts the packet's whole backing array, ignoring position and limit, to receivers
        // in this package only. It then stamps the receive time that the heartbeat task measures
        // silence from.
        @Override
        public void dispatchMessage(Object msg) {
            ByteBuffer packet = (ByteBuffer) msg;
            Intent broadCast = new Intent();
            broadCast.setAction(Constants.MESSAGE_FROM_SERVICE_INPUTDATA);
            broadCast.setPackage(getPackageName());
            broadCast.putExtra("packet", packet.array());
            sendBroadcast(broadCast);
            
            /*记录收到数据的时间*/
            receiveDataTime.set(System.currentTimeMillis());
        }
    };
    
    /**
     * Message codes for handler. clientOutputSendFail is accepted but does nothing.
     */
    public static final int connServiceSuccess=0;
    public static final int connServiceFail=1;
    public static final int clientOutputThreadExit=2;
    public static final int clientOutputSendFail=3;
    
    /*******************************心跳处理**********************************************/
    
    /**心跳检测间隔5s*/
    private final long HEARTBEAT_TIME = 5000;
    
    /**20s发送心跳*/
    private final long HEARTBEAT_SEND = 20000;
    
    /**40s超时*/
    private final long HEARTBEAT_OUT = 2* HEARTBEAT_SEND;
    
    /**收到数据时间*/
    private AtomicLong receiveDataTime = new AtomicLong();
    
    private Timer heartbeatTimer;
    
    private TimerTask heartbeatTimerTask;
    
    /**
     * Cancels any previous timer so that reconnects never stack heartbeat checks. It also resets
     * the receive time so a new connection is not judged silent at once. The first check runs
     * after 5 s, then every 5 s.
     */
    private void startHeartBeat(){
        if(heartbeatTimerTask != null){
            heartbeatTimerTask.cancel();
        }
        if(heartbeatTimer != null){
            heartbeatTimer.cancel();
        }
        heartbeatTimer = new Timer();
        heartbeatTimerTask = new HeartBeatTimerTask();
        
        receiveDataTime.set(System.currentTimeMillis());
        heartbeatTimer.schedule(heartbeatTimerTask, HEARTBEAT_TIME, HEARTBEAT_TIME); 
    }
    
    /**
     * 心跳检测定时器类
     */
    class HeartBeatTimerTask extends TimerTask{

        /**
         * Runs on the Timer thread and only signals the handler. With last data at 0 s, the checks
         * at 5, 10 and 15 s do nothing and those from 20 to 35 s each send a heartbeat. At 40 s
         * the socket is closed, or clientOutputThreadExit is posted if the socket is absent or not
         * connected.
         */
        @Override
        public void run() {
            
            /*未连接服务器状态,返回*/
            if( !CIV_EXApplication.connServiceState.get()){//未连接服务器状态
                return;
            }

            long currentTime=System.currentTimeMillis();
            
            if(HEARTBEAT_OUT<=currentTime-receiveDataTime.get()){
                Socket socket = mClient.clientSocket;
                if(socket!=null&&socket.isConnected()){
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    Message msg=new Message();
                    msg.what = clientOutputThreadExit;
                    handler.sendMessage(msg);
                }
            }else if(HEARTBEAT_SEND <=currentTime-receiveDataTime.get()){
                CivexApi.requestHeartbeat();
            }
        }     
    }
    
    /*******************************心跳处理结束**********************************************/
    
    private Handler handler = new Handler(){
        // Handles connection outcomes on the looper thread the handler was built on, so state
        // changes and thread replacement happen one message at a time.
        public void handleMessage(Message msg) {
            switch(msg.what){
            case connServiceSuccess:
                Log.d(getClass().getName(), "");
                // 连接服务器成功状态
                CIV_EXApplication.connServiceState.set(true);
                // 重置连接次数
                connectionTimes = 1;

                if (clientOutputThread != null) {
                    clientOutputThread.closeThread();
                }

                if (clientInputThread != null) {
                    clientInputThread.closeThread();
                }
                
                // If either thread cannot be built, the handler posts connServiceFail to itself
                // and enters the same reconnect path as a failed connect.
                try {
                    clientOutputThread = new ClientOutputThread(mClient.clientSocket);
                    
                    clientInputThread = new ClientInputThread(mClient.clientSocket, handler);
                    clientInputThread.setMessageListener(messageListener);
                    
                    // The heartbeat starts only after both threads are running, and the UI is told
                    // of success last.
                    clientInputThread.start();
                    clientOutputThread.start();
                    
                    /*开启心跳*/
                    startHeartBeat();
                    
                    /*给界面发广播*/
                    Intent broadCast = new Intent();
                    broadCast.setAction(Constants.MESSAGE_FROM_SERVICE_CONNECTSUCCESS);
                    broadCast.setPackage(getPackageName());
                    sendBroadcast(broadCast);
                    
                } catch (IOException e) {
                    e.printStackTrace();
                    // 建立读写线程失败，按连接失败重新连接
                    handler.sendEmptyMessage(connServiceFail);
                } 
                
                break;
                
            case connServiceFail:
                // 连接服务器失败重新连接
                Log.d(getClass().getName(), ""+connectionTimes);
                // Marked disconnected first so the heartbeat task does nothing until the next
                // success.
                CIV_EXApplication.connServiceState.set(false);
                reconnectService();
                break;
                
            // Puts an EXIT task on the shared send queue, then reconnects and tells the UI the
            // connection dropped.
            case clientOutputThreadExit:
                // 服务器端挂了，通知当前Task退出
                CIV_EXApplication.connServiceState.set(false);
                Log.d(getClass().getName(), "由读线程通知主线程去停止写线程");
                Task task = new Task();
                task.type = Task.Type.EXIT;
                task.data = Config.ClientOutputThreadExit;
                CIV_EXApplication.sendQueue.add(task);
                
                /*重连接服务器*/
                reconnectService();
                
                Intent broadCast = new Intent();
                broadCast.setAction(Constants.MESSAGE_FROM_SERVICE_CONNECTEXIT);
                broadCast.setPackage(getPackageName());
                sendBroadcast(broadCast);
                break;
            case clientOutputSendFail:

                break;
            }
                   

        };
        
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new Client(Config.SERVER_IP, Config.SERVER_PORT);
        connectionTimes = 1;
        connectService();
        Log.d(getClass().getName(),"启动内部服务成功");
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        Log.d(getClass().getName(), "关闭内部服务成功");
        // Ends the whole process, not just this service.
        System.exit(0);
    }
    
    /**
     * Waits connectionTimes seconds before trying, so even the first connect from onCreate waits 1
     * s. mClient.start() runs on this thread and its result is posted to the handler. If the sleep
     * is interrupted, nothing is posted and no retry follows.
     */
    private class ConnService extends Thread{
        public void run() {
            try {
                Thread.sleep(connectionTimes*1000);
                Log.d(getClass().getName(), "ConnService");
                isconn = mClient.start();
                Message msg = new Message();
                if (isconn) {
                    msg.what = connServiceSuccess;
                    handler.sendMessage(msg);
                } else {
                    msg.what = connServiceFail;
                    handler.sendMessage(msg);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        };
    };
    
    /**
     * 连接内部服务 
     */
    private void connectService() {
        ConnService connService = new ConnService();
        connService.start();
    }

    /**
     * 重新连接内部服务，等待时间逐次加长，最长15s
     */
    private void reconnectService() {
        // Starting from 1 after a success, repeated failures give waits of 2, 3, 4 and then 15 s.
        // The wait stays 15 s from then on, since 15 is neither below 5 nor equal to it.
        if (connectionTimes < 5) {
            connectionTimes++;
        }
        if (connectionTimes == 5) {
            connectionTimes = 15;
        }

        connectService();
    }
}
