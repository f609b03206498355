/*
 * Holds the settings for one device connection (name, domain and port, credentials, device ids,
 * channel and connection type) and writes them out as a fixed-layout record whose size getSize
 * gives as 262 bytes. Setters fill the fields; getByteArrayOutputStream builds the record in a
 * fresh buffer, while writeObject writes the same fields in the same order to a stream the caller
 * supplies, so the two must change together. Each string is handed to StreamUtil with its STR_SIZE
 * width, and both writers log the masked toString.
 */
package com.tech.struct;

import android.util.Log;

import com.tech.io.ReverseDataOutput;
import com.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructNetInfo {
	
	private final String TAG = "Struct_" + this.getClass().getSimpleName();
	
	public static final int TYPE_LOCAL = 0;		//局域网模式
	public static final int TYPE_CMS = 1;		//CMS模式
	 
	public static final int ERROR_NO = 0;		//通讯过程中无错误
	public static final int ERROR_NET = -10;	//网络错误
	public static final int ERROR_DATE = -3;	//时间错误
	public static final int ERROR_PASSWORD = 112;	//密码错误
	public static final int ERROR_USER = 117;		//用户错误
	
	//字符串头长度
	private int STR_SIZE_NAME  = 32;
	/**
	 * Widths in record order: name 32, domain 32*4 = 128, id 32, psw 16, did 32, uuid 16; the
	 * 4-byte port sits between domain and id.
	 */
	private int STR_SIZE_DOMAIN = 32 * 4;
	private int STR_SIZE_ID = 32;
	private int STR_SIZE_PSW = 16;

	private int STR_SIZE_DID = 32;
	private int STR_SIZE_UUID = 16;
	
	private String name = "IPC";
	private String domain = "203.0.113.10";
	private int port = 8000;
	private String id = "";
	private String psw = "";
	
	private String did = "";	//设备ID
	private String uuid = "";		//设备唯一设备号

	/**
	 * Stored as a char but written with write, which keeps only the low 8 bits; setCh(300) stores
	 * 300 yet the record carries 300 & 0xFF = 44, so only 0–255 survive.
	 */
	private char ch = 0;				//通道
	
	/**
	 * Defaults to TYPE_CMS and, like ch, goes out as a single byte.
	 */
	private char type = StructNetInfo.TYPE_CMS;		//连接类型
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	public int getCh(){
		return ch;
	}
	/**
	 * The cast keeps the low 16 bits, so setCh(-1) stores 65535 and getCh then returns 65535, not
	 * -1.
	 */
	public void setCh(int ch) {
		this.ch = (char)ch;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	
	
	public int getType(){
		return type;
	}
	public void setType(int type) {
		this.type = (char) type;
	}
	
	
	
	
	public String getTAG() {
		return TAG;
	}
	/**
	 * Returns the buffer itself; call toByteArray on it for the record bytes. Here every write
	 * goes through ReverseDataOutput, whereas writeObject leaves multi-byte values such as the
	 * port to whatever stream it is given.
	 */
	public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
		ByteArrayOutputStream mBaos = new ByteArrayOutputStream();
		DataOutput baosOutput = new ReverseDataOutput(new DataOutputStream(mBaos));

		StreamUtil.writeString(baosOutput, name, STR_SIZE_NAME);
		StreamUtil.writeString(baosOutput, domain, STR_SIZE_DOMAIN);
		baosOutput.writeInt(port);
		StreamUtil.writeString8859(baosOutput, id, STR_SIZE_ID);
		StreamUtil.writeString8859(baosOutput, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(baosOutput, did, STR_SIZE_DID);
		StreamUtil.writeString8859(baosOutput, uuid, STR_SIZE_UUID);
		baosOutput.write(ch);
		baosOutput.write(type);
		
		Log.d(TAG, "Send : " + this.toString());
		return mBaos;
	}
	

	/**
	 * Keep this field order and these widths in step with getByteArrayOutputStream and with the
	 * total in getSize.
	 */
	public void writeObject(DataOutput os) throws IOException{
		StreamUtil.writeString(os, name, STR_SIZE_NAME);
		StreamUtil.writeString(os, domain, STR_SIZE_DOMAIN);
		os.writeInt(port);
		StreamUtil.writeString8859(os, id, STR_SIZE_ID);
		StreamUtil.writeString8859(os, psw, STR_SIZE_PSW);
		StreamUtil.writeString8859(os, did, STR_SIZE_DID);
		StreamUtil.writeString8859(os, uuid, STR_SIZE_UUID);
		os.write(ch);
		os.write(type);
		
		Log.d(TAG, "Send : " + this.toString());
		
	}
	
    @Override
    public String toString() {
        // 密码不输出到日志
        return "{" +
                "name  = '" + name + '\'' +
                ", domain  = '" + domain + '\'' +
                ", port = " + port  +
                ", id = '" + id + '\'' +
                ", psw = '" + "******" + '\'' +
                ", did = '" + did + '\'' +
                ", uuid = '" + uuid + '\'' +
                ", ch = " + (int) ch +
                ", type = " + (int) type +
                '}';
    }
    
    /**
     * Hard-coded total: 32+128+4+32+16+32+16+1+1 = 262. Any change to a field width must be
     * checked against this number as well.
     */
    public static int getSize(){
    	return 262;
    }
}
