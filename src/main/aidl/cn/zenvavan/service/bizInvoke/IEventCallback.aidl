package cn.zenvavan.service.bizInvoke;

interface IEventCallback {
    void onResponse(String sdCode, String bpId, in byte[] data);
    void onFinishSubscribeService(boolean result, String msg);
}
