package com.jalsafen.plugin.dto;

import java.io.Serializable;

/**
 * 获取当日统计
 */


public class TodayTotalDto implements Serializable {
    public String code;
    public String msg;
    public OrderTotal data;

    public class OrderTotal implements Serializable {
        public String mealTypeCode;//String	餐次编码
        public String mealTypeName;//String	餐次名称
        /**
         * Amounts are strings; parsed with BigDecimal, "12.50" keeps both decimal places.
         */
        public String totalAmount;//BigDecimal	实收金额
        public String num;//int	总单量
        public String dayDate;//Date	当日日期
        /**
         * Counts are held as text; convert with Integer.parseInt before summing.
         */
        public String dataSum;//int	总单量
        public String dataCount;//BigDecimal	总金额
        public String eleSum;//int	饿了么总单量
        public String eleAmount;//BigDecimal	饿了么总金额
        public String baiduSum;//int	百度外卖总单量
        public String baiduAmount;//BigDecimal	百度外卖总金额
        public String meiTuanAmount;//总金额
        public String metTuanSum;//总单量
    }
}
