package cn.zenvavan.service.authorize;

import cn.zenvavan.service.authorize.IAuthorizeCallback;

interface IAuthorizeService {
    void askAuthorize(String appName, String userName, String phone);
    void setAuthorizeApplicationList(String pkg, in Map icons, int appId, in List<String> list);
    void setAuthorizeCallback(IAuthorizeCallback callback);
}
