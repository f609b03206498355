/*
 * Bean describing one row of a settings screen built from XML: its widget kind and layout, one or
 * two title and content lines, the raw XML values behind it, and extras that only some widgets
 * use, such as selector names and position, a button flag, switch name and id, a number unit and
 * scale, a device area and an option name. Callers fill what their widget needs and leave the rest
 * null, zero or false; nothing here checks that type and the filled fields agree. Getters return
 * the stored references, so the map and array are shared with whoever set them.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructXmlParam {
    
    /**
     * Layout codes start at 100 so they never collide with the TYPE_ widget codes, which run from
     * 1 to 32 with no gaps.
     */
    public static final int TYPE_DISPLAY_ONE_ROW = 100;
    public static final int TYPE_DISPLAY_TWO_ROW = 101;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_SLIP_BUTTON = 2;
    public static final int TYPE_SELECTOR = 3;
    public static final int TYPE_EMPTY = 4; //空的
    public static final int TYPE_MULTI_CHOICE = 5;
    public static final int TYPE_WHEEL_TIME = 6;
    public static final int TYPE_TEXT_RO = 7;
    public static final int TYPE_SELECTOR_ITEM = 8;
    public static final int TYPE_LIST = 9;
    public static final int TYPE_WIRELESS = 10;
    public static final int TYPE_NUMBER = 11;
    public static final int TYPE_SWITCH = 12;
    public static final int TYPE_TEXT_ONLY = 13;
    public static final int TYPE_SMART_SWITCH = 14;
    public static final int TYPE_DATE = 15;
    public static final int TYPE_LAYOUT_BUTTON = 16;
    public static final int TYPE_HEAD_TIPS = 17;
    public static final int TYPE_HOUR_MINITURE = 18;
    public static final int TYPE_LOGS = 19;
    public static final int TYPE_PAIR_TEXT = 20;
    public static final int TYPE_BIT_SETTING = 21;
    public static final int TYPE_VIDEO_CH = 22;
    public static final int TYPE_STR_WITH_ADD = 23;
    public static final int TYPE_THREE_COLUMN = 24;
    public static final int TYPE_ONE_CONTENT = 25;
    public static final int TYPE_SEARCH_IPC = 26;
    public static final int TYPE_EMPTY_WITH_PARA = 27;
    public static final int TYPE_USER_ACCOUNT = 28;
    public static final int TYPE_WL_DEV = 29;
    public static final int TYPE_ENUM = 30;
    public static final int TYPE_EDIT_AND_SELECTOR = 31;
    public static final int TYPE_WIFI_SSID = 32;

    /**
     * A separate set of codes, 1–3; no field in this class stores one of them.
     */
    public static final int DEV_ZONE = 1;
    public static final int DEV_REMOTE = 2;
    public static final int DEV_SWITCH = 3;
    
    private String xmlVal;
    private String switchStatusXml;
    private String label;
    
    private String title;
    private String content;
    private String title2;
    private String content2;
    private HashMap<String, String> mapLabel;
    private int selPosition;
    private boolean slipButtonEnable;
    private String[] selectorName;
    
    private String switchName;
    private String switchID;
    private String strUnit;
    private int numScale;
    private boolean isWithScale;
    
    private int type;
    
    private String devArea;
    
    private int displayType;
    
    private String optionName;

    /**
     * New rows default to the one-row layout and to type -1, a value no TYPE_ constant uses, so an
     * unset type can be told apart.
     */
    public StructXmlParam(){
        displayType = TYPE_DISPLAY_ONE_ROW;
        type = -1;
    }
    
    public  String getDevArea(){
        return devArea;
    }
    
    public void setDevArea(String devArea){
        this.devArea = devArea;
    }
    
    /**
     * Reads the isWithScale flag, while getNumScale reads the separate numScale value; setting one
     * leaves the other unchanged.
     */
    public boolean isNumScale(){
        return isWithScale;
    }
    
    public void setIsNumScale(boolean val){
        isWithScale = val;
    }
    
    public int getNumScale(){
        return numScale;
    }
    
    public void setNumScale(int val){
        numScale = val;
    }
    
    /**
     * Backed by strUnit, which stays null until setNumberUnit is called.
     */
    public String getNumberUnit(){
        return strUnit;
    }
    
    public void setNumberUnit(String val){
        strUnit = val;
    }
    
    public String getSwitchName() {
        return switchName;
    }

    public void setSwitchName(String switchName) {
        this.switchName = switchName;
    }
    
    public String getSwitchID() {
        return switchID;
    }

    public void setSwitchID(String val) {
        this.switchID = val;
    }

    public int getDisplayType() {
        return displayType;
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }

    /**
     * Returns the same map that was set, so edits through either reference show in both; it is
     * null until setMapLabel runs.
     */
    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }
    
    /**
     * Backed by slipButtonEnable, which is false until set.
     */
    public boolean getBtnEnable() {
        return slipButtonEnable;
    }

    public void setBtnEnable(boolean enable) {
        this.slipButtonEnable = enable;
    }
    
    /**
     * Stored as given; selPosition is never checked against this array's length.
     */
    public String[] getSelectorNames() {
        return selectorName;
    }

    public void setSelectorNames(String[] selectorNames) {
        this.selectorName = selectorNames;
    }
    
    public int getSelPosition() {
        return selPosition;
    }

    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }
    
    public String getXmlVal() {
        return xmlVal;
    }

    public void setXmlVal(String xmlVal) {
        this.xmlVal = xmlVal;
    }
    
    /**
     * switchStatusXml is its own field, kept apart from xmlVal; setting one does not touch the
     * other.
     */
    public String getSwitchStatusXmlVal() {
        return switchStatusXml;
    }

    public void setSwitchStatusXmlVal(String xmlVal) {
        this.switchStatusXml = xmlVal;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
    
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
}
