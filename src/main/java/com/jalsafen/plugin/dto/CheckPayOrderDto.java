/*
 * Wraps a payment check reply: code and msg plus one CheckPayOrder record whose fields are all
 * strings.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class CheckPayOrderDto implements Serializable {
    public String code;
    public String msg;
    public CheckPayOrder data;

    public class CheckPayOrder implements Serializable {
        public String trade_no;	//平台订单号
        public String memo;	//下单时提交的备注
        public String amount;	//商户订单金额
        public String payer;	//支付者openid(支付宝:buyer_id,微信:openid,qqpay:openid,百度钱包:baiduUserId,)
        public String trade_date;	//交易日期
        /**
         * Millisecond timestamps exceed int range, so parse this with Long.parseLong.
         */
        public String time;	//通知时间，毫秒级时间戳
    }
}
