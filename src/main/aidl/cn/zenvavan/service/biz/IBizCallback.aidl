package cn.zenvavan.service.biz;

interface IBizCallback {
    void onResponse(String json);
    void onError(String err);
}
