/*
 * Card polling contract: sniffing takes a listener, and each card found is handed to it as an
 * NFCCard whose id is raw bytes.
 */
package cn.zenvavan.pos.sdk;

public interface NFCReader {

	/**
	 * Called on the main thread for each card brought to the reader.
	 */
	public interface OnSniffingListener {
		public void onCardConnected(NFCCard card);
	}

	/**
	 * A card on the reader.
	 */
	public interface NFCCard {
		/**
		 * @return the card's id (UID)
		 */
		public byte[] getId();
	}

	/**
	 * 开始寻卡，寻到卡后通过监听回调
	 */
	public void sniffing(OnSniffingListener listener);
}
