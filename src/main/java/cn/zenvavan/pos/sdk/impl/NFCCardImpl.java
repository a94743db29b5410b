/*
 * Holds one card binder from the NFC service; getId asks it for the id and answers null when the
 * remote call fails.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.RemoteException;

import cn.zenvavan.pos.sdk.NFCReader;
import cn.zenvavan.service.nfc.INFCCard;

/**
 * A card that the NFC service found, read through its binder.
 */
class NFCCardImpl implements NFCReader.NFCCard {

	private INFCCard mINFCCard;

	NFCCardImpl(INFCCard card) {
		this.mINFCCard = card;
	}

	@Override
	public byte[] getId() {
		try {
			return mINFCCard.getId();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}
}
