/*
 * Points PrinterBaseImpl at the lattice print service and adds text layout calls. Each void method
 * goes through call, which skips the work when the service is unreachable and turns exceptions
 * into EVENT_UNKNOW events. Font family, size and style travel as enum ordinals, so reordering
 * those constants changes the numbers the service receives.
 */
package cn.zenvavan.pos.sdk.impl;

import android.os.RemoteException;

import cn.zenvavan.pos.sdk.LatticePrinter;
import cn.zenvavan.pos.sdk.execption.DeviceStatusException;

/**
 * Lattice (dot matrix) printer on "service_lattice_print"; text is laid out by the service and
 * printed on submitPrint.
 */
class LatticePrinterImpl extends PrinterBaseImpl implements LatticePrinter {

	static final String SERVICE_NAME = "service_lattice_print";

	protected LatticePrinterImpl(WeiposImpl parent) throws DeviceStatusException {
		super(parent);
	}

	@Override
	String getServiceName() {
		return SERVICE_NAME;
	}

	@Override
	public void printText(String text, FontFamily family, FontSize size, FontStyle style) {
		// Null text is reported as an EVENT_UNKNOW event and never reaches the service.
		if (text == null) {
			sendEventMsg(EVENT_UNKNOW, "打印内容为空！ ");
			return;
		}
		call("printText", () -> mIPrintService.printLatticeText(text, family.ordinal(), size.ordinal(), style.ordinal()));
	}

	/**
	 * @return the width and height the text takes, or null when the service can't be reached
	 */
	@Override
	public int[] getTextFontSize(String text, FontFamily family, FontSize size, FontStyle style) {
		// This method needs a return value, so it repeats call's checks by hand rather than using
		// call; a failed re-lookup also gives null.
		if (parent.checkWeiposService() && mIPrintService != null) {
			try {
				checkSelf();
				if (mIPrintService != null) return mIPrintService.getTextFontSize(text, family.ordinal(), size.ordinal(), style.ordinal());
			} catch (RemoteException e) {
				e.printStackTrace();
				sendEventMsg(EVENT_UNKNOW, "调用函数getTextFontSize异常！ " + e.getMessage());
			}
		}
		return null;
	}

	@Override
	public void writeData(final byte[] data, final int size) {
		call("writeData", () -> mIPrintService.writeData(data, size));
	}

	@Override
	public void checkKeyPress() {
		call("checkKeyPress", () -> mIPrintService.checkKeyPress());
	}

	@Override
	public void submitPrint() {
		call("submitPrint", () -> mIPrintService.submitPrint());
	}

	@Override
	public void setLineSpacing(final double ratio) {
		call("setLineSpacing", () -> mIPrintService.setLineSpacing(ratio));
	}
}
