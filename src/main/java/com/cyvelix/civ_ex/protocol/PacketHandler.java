/*
 * Builds outgoing packets and pulls fields out of incoming ones, using the sizes and field keys in
 * RequestProtocol and ResponseProtocol. fillHeader and fillPacket write a big-endian request
 * header of magic, sequence, body size, business code and session id, and fillPacket then appends
 * the body at the fixed header offset. Each unpack and get method calls clear() first, so they can
 * be used in any order on the same buffer. Each of them leaves the buffer's position moved.
 */
package com.cyvelix.civ_ex.protocol;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

/**
 * 关于数据包的一些通用操作
 **/
public class PacketHandler {

    /**
     * Sequence and body size are cast to short, which keeps only their low 16 bits. For example,
     * 0xffff is written as the bytes of -1, and an unsigned reader sees that as 65535.
     */
    public static  byte[] fillHeader(int sequence, int bodysize,int bc) {

        ByteBuffer pack_header = ByteBuffer.allocate(RequestProtocol.SIZE_PACK_HEADER);
        pack_header.clear();
        pack_header.put(RequestProtocol.PACK_HEADER_MAGIC.array());
        pack_header.putShort((short) sequence);
        pack_header.putShort((short) bodysize);
        pack_header.putInt(bc);
        pack_header.putInt(RequestProtocol.SESSION_ID);
        return pack_header.array();
    }

    /**
     * The body is placed at SIZE_PACK_HEADER whatever the header actually wrote. The buffer is
     * returned with its position after the body, so callers should use array() or flip it before
     * reading. A body longer than bodysize makes put throw BufferOverflowException.
     */
    public static  ByteBuffer fillPacket(int sequence, int bodysize ,int bc ,int sessionid ,byte[] bodybytes) {
        ByteBuffer pack = ByteBuffer.allocate(RequestProtocol.SIZE_PACK_HEADER + bodysize);
        pack.order(ByteOrder.BIG_ENDIAN);
        pack.clear();
        pack.put(RequestProtocol.PACK_HEADER_MAGIC.array());
        pack.putShort((short) sequence);
        pack.putShort((short) bodysize);
        pack.putInt(bc);
        pack.putInt(sessionid);
        pack.position(RequestProtocol.SIZE_PACK_HEADER);
        if(bodybytes != null){
            pack.put(bodybytes);
        }
        return pack;
    }
    
    /**
     * The response layout differs from the request layout. After the magic come an unsigned 2-byte
     * sequence, a 4-byte body size, the business code as unsigned high and low 16-bit halves, and
     * then a one-byte finish flag.
     */
    public static Map<String,Integer> unpackHeader(ByteBuffer header) {
        Map<String,Integer> headerMap = new HashMap<String,Integer>();
        header.clear();
        header.position(ResponseProtocol.SIZE_PACK_MAGIC);
        int sequence = PacketHelper.unsignedShortToInt(header.getShort());
        int bodysize = header.getInt();
        int bc_height = PacketHelper.unsignedShortToInt(header.getShort());
        int bc_little = PacketHelper.unsignedShortToInt(header.getShort());
        int isFinished = PacketHelper.unsignedByteToInt(header.get());
        headerMap.put(ResponseProtocol.sequence, sequence);
        headerMap.put(ResponseProtocol.bodySize, bodysize);
        headerMap.put(ResponseProtocol.busiCodeHeight,bc_height);
        headerMap.put(ResponseProtocol.busiCodeLittle,bc_little);
        headerMap.put(ResponseProtocol.isFinished,isFinished);
        return headerMap;
    }
    
    public static int getBodySize(ByteBuffer bbuffer){
        bbuffer.clear();
        bbuffer.position(ResponseProtocol.SIZE_PACK_MAGIC+ResponseProtocol.SIZE_PACK_SEQUENCE);
        int bodysize = bbuffer.getInt();
        if(bodysize<=0){
            Log.d("PacketHandler.class getSequence()", "得到数据包body部分长度<=0");
        }
        return bodysize;
    }
    
    public static int getSequence(ByteBuffer bbuffer){
        bbuffer.clear();
        bbuffer.position(ResponseProtocol.SIZE_PACK_MAGIC);
        int sequence = PacketHelper.unsignedShortToInt(bbuffer.getShort());
        if(sequence<=0){
            Log.d("PacketHandler.class getSequence()", "得到数据包的序列号部分长度<=0");
        }
        return sequence;
    }
    
    public static int getBusinessCode(ByteBuffer bbuffer){
        bbuffer.clear();
        bbuffer.position(ResponseProtocol.SIZE_PACK_MAGIC+ResponseProtocol.SIZE_PACK_SEQUENCE + ResponseProtocol.SIZE_PACK_BODY);
        int business = bbuffer.getInt();
        if(business<=0){
            Log.d("PacketHandler.class getBusinessCode()", "得到数据包的序列号部分长度<=0");
        }
        return business;
    }

    /**
     * Copies the body only when its size is positive and fits after the 16-byte header, and
     * otherwise returns null. For example, capacity 116 with size 100 copies bytes 16 to 115,
     * while size 101 gives null.
     */
    public static byte[] unpackBody(ByteBuffer bbuffer){
        bbuffer.clear();
        int bs = getBodySize(bbuffer);
        byte[] body = null; 
        if(bs>0 && bs<= bbuffer.capacity()-ResponseProtocol.SIZE_PACK_HEADER){
            body =new byte[bs];
            bbuffer.position(ResponseProtocol.SIZE_PACK_HEADER);
            bbuffer.get(body);
        }
        return body;
    }
}
