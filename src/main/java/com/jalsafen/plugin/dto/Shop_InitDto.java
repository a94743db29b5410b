/*
 * Wraps a shop init reply: code, msg and timestamp, a cid and sign in data, a channel list, and an
 * app list whose entries each carry a Channels block.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class Shop_InitDto implements Serializable{
    public String code;
    public String msg;
    public String timestamp;
    public ArrayList<channel> channels;

    public cid_sign data;
    public  ArrayList<appLists> appList;
    public static class cid_sign implements Serializable{
        public String cid;
        public String sign;
        /**
         * An int, unlike the outer String code, so the two cannot be compared directly.
         */
        public int code;
        public String message;

    }

    public static class channel implements Serializable{
        public String channels;
        public String switch_flag;
        public String chann_desc;
    }

    public static class appLists implements Serializable{
        public String appCode;
        public String appId;
        public String appStatus;
        public String appName;
        /**
         * The only boolean among the app fields; the rest are strings.
         */
        public boolean appType;
        public Channels channels;

    }

    /**
     * Field names keep their upper-case spelling, which any mapper binding by field name must see
     * in the payload keys.
     */
    public static class Channels implements Serializable{
        public String DPCHANNELS;
        public String ALIPAYCHANNELS;
        public String WXCHANNELS;
        public String QQPAYCHANNELS;
        public String MEITUAN_ERP;
        public String MEITUAN_PAY;
        public String BAIDURICECHANNELS;
        public String BAIDU_PAY;
        public String JDCHANNELS;
        public String BOXPAYCHANNELS;
        public String E_PAY;
        public String WINGPAYCHANNELS;

    }
}
