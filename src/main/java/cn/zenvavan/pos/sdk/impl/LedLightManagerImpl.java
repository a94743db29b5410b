/*
 * Looks up the leds service once at construction and forwards setLedlightState with the light
 * number and the on/off flag. Before each call a dead binder is dropped and looked up again.
 * Lookup failures and remote errors both go to WeiposImpl.sendInitErr, so callers never see an
 * exception.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.led.ILedService;

/**
 * The terminal's small lights ("service_leds").
 */
class LedLightManagerImpl implements LedLightManager {

	static final String SERVICE_NAME = "service_leds";
	private WeiposImpl parent;
	private ILedService mILedService;

	protected LedLightManagerImpl(WeiposImpl parent) throws DeviceStatusException {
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
				mILedService = ILedService.Stub.asInterface(binder);
			} else {
				parent.sendInitErr(WeiposImpl.ERR_NOT_SUPPORT);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	/**
	 * The binder must be alive and answer a ping; otherwise the reference is cleared, and init may
	 * leave it null, which skips the call.
	 */
	private void checkSelf() {
		if (mILedService != null) {
			IBinder b = mILedService.asBinder();
			if (b.isBinderAlive() && b.pingBinder()) {
				return;
			}
		}
		mILedService = null;
		init();
	}

	@Override
	public void setLedlightState(int light, boolean show) {
		// Nothing happens when the first lookup failed, since the null check comes before any
		// re-lookup.
		if (parent.checkWeiposService() && mILedService != null) {
			try {
				checkSelf();
				if (mILedService != null) mILedService.setLedlightState(light, show);
			} catch (RemoteException e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
	}
}
