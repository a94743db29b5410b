/*
 * Printer front end that forwards text, black-label and raw data calls to the print service proxy
 * inherited from PrinterBaseImpl, which uses getServiceName to find it. Each call checks the
 * parent service and calls the inherited checkSelf before the remote call. Remote failures become
 * EVENT_UNKNOW events through sendEventMsg rather than thrown exceptions.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.DeadObjectException;
import android.os.RemoteException;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

/**
 * 通过AIDL方式调用
 */
class PrinterImpl extends PrinterBaseImpl implements Printer {
	
	@Override
	public void printText(String text,FontFamily fontFamily,FontSize fontSize,FontStyle fontStyle,IPrint.Gravity gravity) {
		// Null text is reported as an event and nothing is sent to the service.
		if(text==null){
			sendEventMsg(EVENT_UNKNOW,"打印内容为空！ ");
			return;
		}
			
		if (parent.checkWeiposService()) {
			if (mIPrintService!=null) {
				try {
					checkSelf();		
					// Enums cross the binder as ordinals, so the service depends on declaration
					// order; reordering FontFamily, FontSize, FontStyle or Gravity changes what is
					// printed.
					mIPrintService.printText(text, fontFamily.ordinal(), fontSize.ordinal(), fontStyle.ordinal(), gravity.ordinal());
				} catch(DeadObjectException e1){
					e1.printStackTrace();
					sendEventMsg(EVENT_UNKNOW,"服务异常，请稍后调用！ "+ e1.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					sendEventMsg(EVENT_UNKNOW,"调用函数printText异常！ "+e.getMessage());
				}
			}
		}

	}
	
	protected PrinterImpl(WeiposImpl parent) throws DeviceStatusException {
		super(parent);
	}

	@Override
	public void goBlackLabel() {
		if (parent.checkWeiposService()) {				
			if (mIPrintService!=null) {
				try {
					checkSelf();
					if (mIPrintService!=null) mIPrintService.goBlackLabel();
				} catch (RemoteException e) {
					e.printStackTrace();
					sendEventMsg(EVENT_UNKNOW,"调用函数goBlackLabel异常！ "+ e.getMessage());
				}
			}
		}
	}
	
	@Override
	public void writeData(byte[] datas, int len) {
		// Unlike the other methods, the result of the service check is ignored here and checkSelf
		// runs before the proxy is tested.
		parent.checkWeiposService();
		checkSelf();		
		if (mIPrintService!=null) {
			try {					
				mIPrintService.writeData(datas, len);
			} 
			catch(DeadObjectException e1){
				e1.printStackTrace();
				sendEventMsg(EVENT_UNKNOW,"服务异常，请稍后调用！ "+ e1.getMessage());
			} catch (RemoteException e) {				
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOW,"调用函数writeData异常！ "+e.getMessage());
			}
		}
	}

	@Override
	public int readData(byte[] datas, int len) {
		if (parent.checkWeiposService()) {
			if (mIPrintService!=null) {
				try {
					checkSelf();
					if (mIPrintService!=null) return mIPrintService.readData(datas, len);
				}
				catch(DeadObjectException e1){
					e1.printStackTrace();
					sendEventMsg(EVENT_UNKNOW,"服务异常，请稍后调用！ "+ e1.getMessage());
				} catch (RemoteException e) {
					e.printStackTrace();
					sendEventMsg(EVENT_UNKNOW,"调用函数readData异常！ "+ e.getMessage());
				}			
			}
		}

		// Returned when the service check fails, no proxy exists or the remote call throws, so it
		// matches a read of zero bytes.
		return 0;
	}

	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}

	static final String SERVICE_NAME = "service_print";
}
