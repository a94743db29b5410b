package cn.zenvavan.service.bizProvider;

import cn.zenvavan.service.bizProvider.IEventCallback;

interface IBizProviderService {
    void setEventCallback(String pkgName, IEventCallback callback);
    void getAllServiceProvider(String pkgName, int serviceType);
    void invokeService(int serviceType, String providerId, in Map params, String pkgName, String callbackActivity);
    void disconnect(String pkgName);
}
