/*
 * Reads swiped cards through the magnetic service, looked up once when the reader is built. Every
 * read goes through service, which replaces a dead binder first. service gives null when the
 * parent check fails or no lookup succeeded. Because a RemoteException also yields null, a null
 * read stands alike for no card, no service or a failed call.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.MagneticReader;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.magnetic.IMagCardService;

/**
 * Magnetic stripe reader ("service_magnetic"). Each read returns null when no card was swiped or
 * the service can't be reached.
 */
class MagneticReaderImpl implements MagneticReader, Initializer {

	static final String SERVICE_NAME = "service_magnetic";
	private WeiposImpl parent;
	private IMagCardService mIMagCardService;

	protected MagneticReaderImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			init();
		}
	}

	private void init() {
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(SERVICE_NAME);
			if (binder != null) {
				mIMagCardService = IMagCardService.Stub.asInterface(binder);
			} else {
				parent.sendInitErr(WeiposImpl.ERR_NOT_SUPPORT);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * @return the service, looked up again when its binder died, or null
	 */
	private IMagCardService service() {
		// A reference that was never set is not looked up again here; only a dead one is.
		if (!parent.checkWeiposService() || mIMagCardService == null) {
			return null;
		}
		IBinder b = mIMagCardService.asBinder();
		// A binder that is dead or fails the ping is replaced, and init may leave the field null,
		// which is then returned.
		if (!b.isBinderAlive() || !b.pingBinder()) {
			mIMagCardService = null;
			init();
		}
		return mIMagCardService;
	}

	@Override
	public byte[] readCard() {
		IMagCardService s = service();
		try {
			return s == null ? null : s.readCard();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String getCardDecodeData() {
		IMagCardService s = service();
		try {
			return s == null ? null : s.getCardDecodeData();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public String[] getCardDecodeThreeTrackData() {
		IMagCardService s = service();
		try {
			return s == null ? null : s.getCardDecodeThreeTrackData();
		} catch (RemoteException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void destory() {
		// After this every read returns null, because service never looks up a null reference
		// again.
		mIMagCardService = null;
	}
}
