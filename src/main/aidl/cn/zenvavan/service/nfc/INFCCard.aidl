package cn.zenvavan.service.nfc;

interface INFCCard {
    byte[] getId();
}
