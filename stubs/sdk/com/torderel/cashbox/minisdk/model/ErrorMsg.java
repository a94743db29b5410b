/* Stand-in for the cashbox payment app's SDK (outside code): why a call failed. */
package com.torderel.cashbox.minisdk.model;

public class ErrorMsg {
	private final String errorCode;
	private final String errorMsg;

	public ErrorMsg(String errorCode, String errorMsg) {
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
