/*
 * Wraps a pay order reply: code and msg plus one PayOrder whose amount, numbers, time, method and
 * status are strings.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class PayOrderDto implements Serializable {

    public String code;
    public String msg;
    public PayOrder data;


    public static class PayOrder implements Serializable {

        public String amount;
        public String trade_no;
        public String sn;
        public String payment_time;
        public String payment_method_name;
        public String payment_status;
    }
}
