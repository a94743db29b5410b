package cn.zenvavan.service.biz;

import cn.zenvavan.service.biz.IBizCallback;
import cn.zenvavan.service.biz.IPushCallback;

/** "service_biz": the data channel between an app and its BP service. */
interface IBizService {
    void request(String pkgName, String request, IBizCallback callback);
    void setPushCallback(String pkgName, IPushCallback callback);
}
