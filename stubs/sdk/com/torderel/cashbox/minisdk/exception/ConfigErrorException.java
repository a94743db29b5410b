/* Stand-in for the cashbox payment app's SDK (outside code): a missing or unusable config. */
package com.torderel.cashbox.minisdk.exception;

public class ConfigErrorException extends Exception {
	public ConfigErrorException(String msg) {
		super(msg);
	}
}
