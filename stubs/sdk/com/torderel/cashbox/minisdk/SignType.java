/* Stand-in for the cashbox payment app's SDK (outside code): how a trade is signed. */
package com.torderel.cashbox.minisdk;

public enum SignType {
	TYPE_MD5
}
