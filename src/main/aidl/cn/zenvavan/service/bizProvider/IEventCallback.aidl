package cn.zenvavan.service.bizProvider;

interface IEventCallback {
    void onGetProviders(in List providers, int serviceType);
    void onError(String error);
}
