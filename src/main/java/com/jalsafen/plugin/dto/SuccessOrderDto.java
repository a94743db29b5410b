/*
 * Holds two code and msg pairs, data, time and a nested error record.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

/**
 * 美团外卖返回错误内容
 */


public class SuccessOrderDto implements Serializable{

    public String other_code;
    public String other_msg;
    public String code;
    public String msg;
    public String data;
    public String time;
    public Error error;

    /**
     * Inside this class, plain Error means this type; java.lang.Error needs its full name.
     */
    public static class  Error implements Serializable{
        public String return_code;
        public String return_msg;
    }
}
