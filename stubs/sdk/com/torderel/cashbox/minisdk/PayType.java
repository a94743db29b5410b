/* Stand-in for the cashbox payment app's SDK (outside code): the kinds of payment. */
package com.torderel.cashbox.minisdk;

public enum PayType {
	TYPE_CARD
}
