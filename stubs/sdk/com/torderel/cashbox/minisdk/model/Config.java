/* Stand-in for the cashbox payment app's SDK (outside code): the app's cashbox account. */
package com.torderel.cashbox.minisdk.model;

public class Config {
	public static Config config;

	private final String appCode;
	private final PrintPreference printPreference;
	private String iboxMchtNo;

	public Config(String appCode, PrintPreference printPreference) {
		this.appCode = appCode;
		this.printPreference = printPreference;
	}

	public void setIboxMchtNo(String iboxMchtNo) {
		this.iboxMchtNo = iboxMchtNo;
	}

	public String getAppCode() {
		return appCode;
	}

	public String getIboxMchtNo() {
		return iboxMchtNo;
	}
}
