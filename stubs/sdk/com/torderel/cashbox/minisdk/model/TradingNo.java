/* Stand-in for the cashbox payment app's SDK (outside code): the two numbers of a trade. */
package com.torderel.cashbox.minisdk.model;

public class TradingNo {
	private final String outTradeNo;
	private final String cbTradeNo;

	public TradingNo(String outTradeNo, String cbTradeNo) {
		this.outTradeNo = outTradeNo;
		this.cbTradeNo = cbTradeNo;
	}

	public String getOutTradeNo() {
		return outTradeNo;
	}

	public String getCbTradeNo() {
		return cbTradeNo;
	}
}
