/*
 * Card-swipe reader: returns raw bytes, a decoded string, or decoded track data as an array.
 */
package cn.zenvavan.pos.sdk;

public interface MagneticReader {
	
	public byte[] readCard();
	
	/**
	 * 刷卡后返回字符串卡信息，由机具自动判断2/3磁道
	 * 
	 */
	public String getCardDecodeData();
	
		
	/**
	 * 刷卡后返回卡信息，以String数组方式返回
	 * 
	 * @return
	 */
	public String[] getCardDecodeThreeTrackData();

}
