/*
 * Defines the response header field sizes and the map keys that PacketHandler.unpackHeader stores
 * its parsed fields under.
 */
package com.cyvelix.civ_ex.protocol;

import java.nio.ByteBuffer;

/**
 * 此类为服务器端返回数据包
 **/
public class ResponseProtocol {
    
    /*不参与协议其实，为了通讯拆包时使用*/
    public static final int SIZE_PACK_MAGIC = 4;
    /**
     * From these sizes, the sequence sits at offset 4, the body size at 6, the business code at 10
     * and the finish flag at 14, all inside the 16-byte header.
     */
    public static final int SIZE_PACK_SEQUENCE = 2;    
    public static final int SIZE_PACK_BODY = 4;
    public static final int SIZE_PACK_BUSINESS_CODE = 4;
    public static final int SIZE_PACK_ISFINISHED = 1;
    /**
     * 包头长度
     */
    public final static int SIZE_PACK_HEADER = 16;
   
    
    /**
     * 包头魔数
     */
    public static final ByteBuffer PACK_HEADER_MAGIC = ByteBuffer.wrap(new byte[]{});
    public static final ByteBuffer PACK_HEADER_SESSIONID = ByteBuffer.wrap(new byte[]{});
    
    /**
     * 包头字段名
     */
    public final static String bodySize = "bodysize";
    public final static String sequence = "sequence";
    /**
     * unpackHeader stores the flag byte under this key as an unsigned int from 0 to 255.
     */
    public final static String isFinished = "isFinished";//0完结,1未完结

    public final static String magic = "magic";
    
    /*业务码 2byte,4byte*/
    public final static String busiCodeLittle = "busiCodeLittle";
    public final static String busiCodeHeight = "busiCodeHeight";
    
}
