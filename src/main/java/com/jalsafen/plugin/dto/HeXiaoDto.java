/*
 * Wraps a redemption reply: code and msg beside one TicketData, whose results map holds a
 * TicketDetails per string key; every value is a string.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;
import java.util.HashMap;

public class HeXiaoDto implements Serializable {

    public String code;
    public String msg;
    public TicketData data;

    public class  TicketData implements Serializable {
        public String return_code;
        /**
         * Entries are found by key, not position; the field stays null if never set, so check it
         * before reading.
         */
        public HashMap<String,TicketDetails> results;
        public String return_msg;
        public String certCode;
        public String operator;
        public String operatorName;
        public String certMsg;
        public String optionName;
        public String dealTitleHighPrice;
        public String dealMiniTitle;
        public String expireTime;
        public String price;
        public String useTime;
        public String dealId;
        public String optionId;
        public String dealStartTime;
        public String dealExpireTime;
        /**
         * Distinct from the outer HeXiaoDto.code and TicketDetails.code, though all three share a
         * name.
         */
        public String code;
    }

    public class TicketDetails implements Serializable {
        public String marketPrice;
        public String code;
        public String dealPrice;
        public String dealTitle;
        public String message;
    }
}
