/*
 * Lets a business-service provider send results back through the same remote invoke manager,
 * looked up by the same service name, without registering any callback. The proxy is bound once
 * WeiposImpl has finished init, and checkSelf rebinds it before each response.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.IBinder;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.BizServiceProvider;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.bizInvoke.IBizServiceInvokeManager;

public class BizServiceProviderImpl implements BizServiceProvider {

	private IBizServiceInvokeManager mIBizServiceInvokeManager;
	static final String SERVICE_NAME = "service_biz_invoke";
	private WeiposImpl parent;

	BizServiceProviderImpl(WeiposImpl parent) {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			regist();
		}
	}

	private void regist() {
		// Skipped before WeiposImpl init, leaving the proxy null until a later checkSelf binds it.
		if (parent.isInit()) {
			IWeiposService mIWeiposService = parent.getWeiposService();
			IBinder binder = null;
			try {
				binder = mIWeiposService.getService(SERVICE_NAME);
				if (binder != null) {
					mIBizServiceInvokeManager = IBizServiceInvokeManager.Stub.asInterface(binder);
				} else {
					parent.sendInitErr("不支持此能力！");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
				parent.sendInitErr(e.getMessage());
			}
		}
	}

	private void checkSelf() {
		if (mIBizServiceInvokeManager != null) {
			IBinder binder = mIBizServiceInvokeManager.asBinder();
			if (binder.isBinderAlive() && binder.pingBinder()) {
				return;
			}
		}
		mIBizServiceInvokeManager = null;
		regist();
	}

	/**
	 * Returns the service's RESP_* code for the token, such as RESP_ERR_INVAILD_TOKEN; checkSelf
	 * first replaces a dead proxy.
	 */
	@Override
	public int response(String token, byte[] data) {
		if (parent.checkWeiposService()) {
			checkSelf();
			if (mIBizServiceInvokeManager != null) {
				try {
					return mIBizServiceInvokeManager.response(token, data);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Returned when the service is unreachable or the remote call fails.
		return RESP_NONE;
	}





}
