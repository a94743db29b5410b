package cn.zenvavan.service.bizInvoke;

import cn.zenvavan.service.bizInvoke.IEventCallback;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

/** Routes a request to the business provider (bpId) and the provider's response back to the caller. */
interface IBizServiceInvokeManager {
    RequestResult request(in RequestInvoke req);
    int response(String token, in byte[] data);
    void setEventCallback(String pkgName, IEventCallback callback);
    boolean isSubscribeService(String sdCode, String bpId);
    void subscribeService(String pkgName, String sdCode, String bpId);
}
