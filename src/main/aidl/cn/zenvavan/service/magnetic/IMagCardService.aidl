package cn.zenvavan.service.magnetic;

interface IMagCardService {
    byte[] readCard();
    String getCardDecodeData();
    String[] getCardDecodeThreeTrackData();
}
