package com.jalsafen.plugin.dto;

import java.io.Serializable;

/**
 * 远程调用请求消息bean
 */
public class UDPServiceBean implements Serializable {

    /**
     * Held as text, so compare with "200" rather than as a number.
     */
    public String	errorCode;	//返回代码    400 标识异常；200表示执行成功；500－519区间 500表示失败
    public String	errorMsg;	//失败标识
    public String	type;	//消息类型
    public String	nonceStr;
    public String	status;
    public Message message;

    /**
     * Static, so a Message can be built without an enclosing bean.
     */
    public static class Message implements Serializable {
        //type-1 美团外卖 ----Accounts付款信息
        public String account;
        //各种订单号
        public String order_id;
        //美团平台Id
        public String wmCode;
        //没有收到ext_order_id的时候 传美团订单号过来
        public String ext_order_id;
        //type = 1 & MEITUAN_PAY || BAIDU_PAY || MEITUAN_ERP == true 才有该值
        public String poi_code;
        //type-2 外卖付款信息
        public String sn;

        public String pay_id;

        public String pay_method;

        public String amount;

        public String pay_time;

        /** 美团外卖微信打印票 */
        public String time;
        public String method;
        /**
         * Separate from the type field of the enclosing UDPServiceBean.
         */
        public String type;
        public String msg;
    }


}
