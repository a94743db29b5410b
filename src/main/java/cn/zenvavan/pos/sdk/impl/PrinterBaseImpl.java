/*
 * Holds one print service binder, chosen by the subclass through getServiceName, and runs every
 * print command through call. call checks the parent service, looks up a dead binder again, runs
 * the command and turns any exception into an EVENT_UNKNOW event. Events, including printer state
 * answers, are posted to a Handler on the main looper, so the OnEventListener always runs there.
 * Calls made after destory, or after a failed first lookup, do nothing.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Initializer;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;
import cn.zenvavan.service.IWeiposService;
import cn.zenvavan.service.print.IPrintService;

/**
 * The IPrint part shared by PrinterImpl and LatticePrinterImpl. Each looks its print service up
 * by getServiceName(); events reach the OnEventListener on the main thread.
 */
abstract class PrinterBaseImpl implements IPrint, Initializer, Handler.Callback {

	protected WeiposImpl parent;
	protected IPrintService mIPrintService;
	private OnEventListener mOnEventListener;
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);

	/**
	 * init runs inside this constructor, before subclass fields are set, so getServiceName must
	 * not depend on them.
	 */
	protected PrinterBaseImpl(WeiposImpl parent) throws DeviceStatusException {
		this.parent = parent;
		if (parent.checkWeiposService()) {
			init();
		}
	}

	abstract String getServiceName();

	private void init() {
		IWeiposService mIWeiposService = parent.getWeiposService();
		try {
			IBinder binder = mIWeiposService.getService(getServiceName());
			if (binder != null) {
				mIPrintService = IPrintService.Stub.asInterface(binder);
			} else {
				parent.sendInitErr(WeiposImpl.ERR_NOT_SUPPORT);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			parent.sendInitErr(e.getMessage());
		}
	}

	protected void checkSelf() {
		if (mIPrintService != null) {
			IBinder b = mIPrintService.asBinder();
			if (b.isBinderAlive() && b.pingBinder()) {
				return;
			}
		}
		mIPrintService = null;
		init();
	}

	/**
	 * what carries the event code and obj its text; posting defers the listener to the main
	 * looper, even when this is called from there.
	 */
	protected void sendEventMsg(int what, String error) {
		Message msg = mHandler.obtainMessage(what);
		msg.obj = error;
		mHandler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Without a listener, events are dropped.
		if (mOnEventListener != null) {
			mOnEventListener.onEvent(msg.what, (String) msg.obj);
		}
		return false;
	}

	@Override
	public void setOnEventListener(OnEventListener l) {
		this.mOnEventListener = l;
	}

	/**
	 * Runs one call on the print service, reporting a failure as an EVENT_UNKNOW event.
	 */
	void call(String name, PrintCall call) {
		if (parent.checkWeiposService()) {
			if (mIPrintService != null) {
				try {
					checkSelf();
					// Catching Exception rather than only RemoteException also reports a command
					// run after a failed re-lookup left the service null.
					call.run();
				} catch (Exception e) {
					e.printStackTrace();
					sendEventMsg(EVENT_UNKNOW, "调用函数" + name + "异常！ " + e.getMessage());
				}
			}
		}
	}

	/**
	 * Lets the lambdas throw RemoteException, which Runnable would not allow.
	 */
	interface PrintCall {
		void run() throws RemoteException;
	}

	@Override
	public void startNewLine() {
		call("startNewLine", () -> mIPrintService.startNewLine());
	}

	@Override
	public void printQrCode(final String content, final int size, final Gravity g) {
		call("printQrCode", () -> mIPrintService.printQrCode(content, size, g.ordinal()));
	}

	@Override
	public void printImage(final byte[] image, final Gravity g) {
		call("printImage", () -> mIPrintService.printImage(image, g.ordinal()));
	}

	@Override
	public void cutting() {
		call("cutting", () -> mIPrintService.cutting());
	}

	@Override
	public void feed(final int lines) {
		call("feed", () -> mIPrintService.feed(lines));
	}

	/**
	 * The service answers the state as an EVENT_* code, which reaches the listener with the action.
	 */
	@Override
	public void checkPrinterState(final String action) {
		// The state code returned by the service becomes the event's what, and the action string
		// comes back as its text.
		call("checkPrinterState", () -> sendEventMsg(mIPrintService.checkPrinterState(action), action));
	}

	@Override
	public void destory() {
		mIPrintService = null;
	}
}
