/*
 * Hands out packet sequence numbers from a shared counter, keeping the small fixed values for
 * special requests apart from the rolling range.
 */
package com.cyvelix.civ_ex.protocol;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 序列号，1,2,3,4为特殊序列号，其他从10开始自增，到0xffff后回到10。
 **/
public class PacketSequence {
    
    /**
     * 登录的序列号，建立socket后第一次发的
    */
    public final static int SPECIAL_LOGIN = 1;
    
    /**
     * 获取邮件列表的序列号 
     */
    public final static int SPECIAL_GET_EMAILS = 2;
    
    /**
     * 心跳的序列号  
     */
    public final static int SPECIAL_HEARTBEAT = 3;
    
    /**
     * 身份校验的序列号  
     */
    public final static int SPECIAL_IDENTITY = 4; 
    
    static AtomicInteger sequence = new AtomicInteger(10);
    
    /**
     * getAndIncrement gives each caller its own value. When 0xffff comes up, the counter restarts
     * at 11 and 10 is returned instead, so 0xffff itself is never handed out.
     */
    public static int next(){
        int seq = sequence.getAndIncrement();
        if(seq==0xffff){
            sequence.set(11);
            seq=10;
        }
        return seq;
    }
    
}
