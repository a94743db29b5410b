/*
 * Wraps a coupon check reply whose data is a list of YanQuanChild records, each with string
 * fields.
 */
package com.jalsafen.plugin.dto;

import java.util.ArrayList;

/**
 * 验券结果，data是json数组格式
 */


public class YanQuanDto {

    public String code;
    public String msg;
    public ArrayList<YanQuanChild> data;

    /**
     * Same fields as CardQueryDto.TicketData but a separate type, non-static and not Serializable,
     * so records are not interchangeable.
     */
    public class YanQuanChild {
        //消费状态,0:未售出，1:已售出未核销，2:已核销，3：已过期
        public String couponState;
        public String id;//id
        public String couponCode;//抵扣券码
        public String couponDesc;//抵扣券描述
        public String couponPrice;//原价
        public String couponDiscountPrice;//抵扣价
        public String couponName;
        public String expireDate;//最晚使用时间
        public String buyingDate;//购买时间
        public String usingDate;//使用时间
        public String worker;//操作人
        public String storeId;//门店id
        public String createDate;//创建时间
        public String couponType;//类型
        public String couponNum;
    }
}
