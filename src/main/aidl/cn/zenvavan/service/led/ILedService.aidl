package cn.zenvavan.service.led;

interface ILedService {
    void setLedlightState(int light, boolean show);
}
