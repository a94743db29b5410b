package cn.zenvavan.service;

import android.app.Notification;

/** The terminal's system service "WeiposService": device facts and the sub-services by name. */
interface IWeiposService {
    IBinder getService(String name);
    String getDeviceInfo();
    List<String> getSupportServiceList();
    void notify(int id, in Notification notification);
    void speech(String text);
}
