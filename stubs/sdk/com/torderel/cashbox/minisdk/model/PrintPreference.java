/* Stand-in for the cashbox payment app's SDK (outside code): what the receipt shows. */
package com.torderel.cashbox.minisdk.model;

public class PrintPreference {
	private String merchantName;
	private String operatorNo;
	private String orderTitle;

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public void setOperatorNo(String operatorNo) {
		this.operatorNo = operatorNo;
	}

	public void setOrderTitle(String orderTitle) {
		this.orderTitle = orderTitle;
	}
}
