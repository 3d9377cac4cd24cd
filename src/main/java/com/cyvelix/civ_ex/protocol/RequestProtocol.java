/*
 * Holds the request header field sizes, the session id and magic that PacketHandler writes, and
 * the string keys naming the header fields.
 */
package com.cyvelix.civ_ex.protocol;

import java.nio.ByteBuffer;

/**
 * 此类为客户端请求数据包 
 **/
public class RequestProtocol {
    
    /**
     * PacketHandler sizes request buffers and places the body using SIZE_PACK_HEADER, not the sum
     * of these field sizes.
     */
    public static final int SIZE_PACK_MAGIC = 4;
    public static final int SIZE_PACK_SEQUENCE = 2;
    public static final int SIZE_PACK_BODY = 4;
    public static final int SIZE_PACK_BUSINESS_CODE = 4;
    public static final int SIZE_PACK_SESSIONID = 4;
    
    public static final ByteBuffer PACK_HEADER_MAGIC = ByteBuffer.wrap(new byte[]{});
    /**
     * 包头长度
     */
    public final static int SIZE_PACK_HEADER = 16;
    
    /**sessionid**/
    public static final int SESSION_ID = -1;
    
    /**
     * 包头字段名
     */
    public final static String bodySize = "bodysize";
    public final static String sequence = "sequence";
    

    public final static String magic = "magic";
    
    /*业务码 2byte,4byte*/
    
    public final static String busiCodeLittle = "busiCodeLittle";
    public final static String busiCodeHeight = "busiCodeHeight";
    
    public final static String sessionid = "sessionid";
    
    /*0完结,1未完结*/
    public static final byte PACK_FINISH = 0;
    public static final byte PACK_NOT_FINISH = 1;
    
}
