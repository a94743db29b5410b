package com.jalsafen.plugin.dto;

import java.io.Serializable;

public class DbDto implements Serializable {

    public String merchantno;//商户号
    public String appcode;	//系统编号
    public String cid;	//设备标识
    public String storename;//店铺名称
    /**
     * Both time fields hold milliseconds: service_time the server's clock at login, pos_time the
     * device's clock then.
     */
    public String pos_time;	//交易时间（yyyyMMddhhmmss）
    public String packageName;//订单包名
    public String data;//订单说明
    public String notify_url;	//预留字段,为空值
    public String service_time;//支付完成时间（yyyyMMddhhmmss）
    public String md5key;    //签名md5key(平台分配的密钥)
    public String sign;        //数据签名

}
