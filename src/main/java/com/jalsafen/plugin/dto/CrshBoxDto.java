/*
 * Wraps a reply carrying merchant settings: code and msg plus one Box with merchant number, keys,
 * app code and notify URL.
 */
package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class CrshBoxDto implements Serializable {
    public String code;
    public String msg;
    public Box data;

    public static class Box implements Serializable {
        public String merchantNo;//商户编号
        public String APIKEY;//APIKEY
        public String MD5key;//MD5key
        public String appCode;//appCode
        public String notify_url;
    }
}
