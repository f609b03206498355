/*
 * Mutable record for one listed device: a type, a device number, status, channel, recording state
 * and version codes, a notice counter, and the name, phone number, id, password and flags for
 * arming and sharing. Fields are package-private, so code in com.tech.struct can change them
 * without going through the setters. No setter checks its value against the STA_ codes or any
 * range.
 */
package com.tech.struct;

public class StructP2pDevInfo {
	
	/**
	 * The two pairs use different values, 0–1 and 2–3, so a code from one pair never equals a code
	 * from the other.
	 */
	public final static int STA_ONLINE = 0;//在线
	public final static int STA_OFFLINE = 1;//离线
	
	public final static int STA_LOGIN_OK = 2;//已登录
	public final static int STA_LOGIN_FAIL = 3;//未登录
	
	int type;
	
	int devNum;
	
	int m_s32DevType;//设备类型
	int m_s32DevStatus;//设备状态
	int m_s32Ch;//通道
	int m_s32VideoStatus;//录像状态
	int m_s32Version;
	
	int noticeCnt;//信息数
	
	//需要用到的信息
	String name; //设备名称
	String tel; //设备手机号
	String did;//设备ID
	String psw;//设备密码
	int runFlag;
	boolean isDefense;//是否布防
	boolean isShare;//是否分享

	int userNum;//分享用户数量
	
	/**
	 * runFlag starts at 1; the int fields, including noticeCnt and userNum, start at 0, and tel,
	 * did and psw stay null like name until set.
	 */
	public StructP2pDevInfo(){
		runFlag = 1;
		isDefense = false;
		isShare = false;
		name = null;
	}
	
	public int getDevNum() {
		return devNum;
	}
	public void setDevNum(int devNum) {
		this.devNum = devNum;
	}
	public int getDevStatus() {
		return m_s32DevStatus;
	}
	public void setDevStatus(int devStatus) {
		this.m_s32DevStatus = devStatus;
	}
	public int getDevType() {
		return m_s32DevType;
	}
	public void setDevType(int devType) {
		this.m_s32DevType = devType;
	}
	public int getVersion() {
		return m_s32Version;
	}
	public void setVersion(int version) {
		this.m_s32Version = version;
	}
	public int getVideoCh(){
		return m_s32Ch;
	}
	public void setVideoCh(int videoCh) {
		this.m_s32Ch = videoCh;
	}
	public int getVideoStatus() {
		return m_s32VideoStatus;
	}
	public void setVideoStatus(int videoStatus) {
		this.m_s32VideoStatus = videoStatus;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getPsw() {
		return psw;
	}
	public void setPsw(String psw) {
		this.psw = psw;
	}
	public int getRunFlag(){
		return runFlag;
	}
	public void setRunFlag(int runFlag) {
		this.runFlag = runFlag;
	}
	public boolean isDefense(){
		return isDefense;
	}
	public void setDefense(boolean isDefense) {
		this.isDefense = isDefense;
	}
	public boolean isShare() {
		return isShare;
	}
	public void setShare(boolean isShare) {
		this.isShare = isShare;
	}
	
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	
	public int getUserNum() {
		return userNum;
	}
	public void setUserNum(int userNum) {
		this.userNum = userNum;
	}
	
	
	/**
	 * Adds one per call with no upper bound, wrapping to Integer.MIN_VALUE past Integer.MAX_VALUE;
	 * setNoticeCnt is the only shown way to reset it.
	 */
	public void updateNotice(){
		noticeCnt++;
	}
	
	public int getNoticeCnt() {
		return noticeCnt;
	}
	public void setNoticeCnt(int noticeCnt) {
		this.noticeCnt = noticeCnt;
	}
	
	
}
