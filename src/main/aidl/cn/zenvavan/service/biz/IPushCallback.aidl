package cn.zenvavan.service.biz;

interface IPushCallback {
    void onDataReceived(String data);
}
