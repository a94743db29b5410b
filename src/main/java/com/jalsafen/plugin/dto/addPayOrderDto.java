/*
 * Flat reply: code, msg, order number, pay name and order data, all strings, with no nested
 * record.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class addPayOrderDto implements Serializable {

    public String code;
    public String msg;
    public String order_no;
    public String pay_name;
    public String order_data;


}
