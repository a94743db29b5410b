/*
 * Wraps one coupon query reply: code and msg beside a single TicketData record whose fields are
 * all strings, parsed by the caller.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class CardQueryDto implements Serializable {

    public String code;
    public String msg;
    public TicketData data;

    /**
     * Non-static inner class, so each instance needs an enclosing CardQueryDto; prices are strings
     * in fen, so "1500" means 15.00.
     */
    public class TicketData implements Serializable {
        public String couponState;//消费状态,0:未售出，1:已售出未核销，2:已核销，3：已过期
        public String id;//id
        public String couponCode;//	抵扣券码
        public String couponDesc;//	抵扣券描述
        public String couponPrice;//	原价,金额单位:分
        public String couponDiscountPrice;//		抵扣价,金额单位:分
        public String couponName;//	抵扣券名称
        public String expireDate;//	最晚使用时间
        public String buyingDate;//	购买时间,yyyy-MM-dd HH:mm:ss
        public String usingDate;//	使用时间
        public String worker;//	操作人
        public String storeId;//	门店id
        public String createDate;//	创建时间
        public String couponType;//	类型
        public String couponNum;
    }

}
