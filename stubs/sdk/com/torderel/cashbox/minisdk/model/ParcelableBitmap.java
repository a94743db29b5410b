/* Stand-in for the cashbox payment app's SDK (outside code): a customer's signature image. */
package com.torderel.cashbox.minisdk.model;

public class ParcelableBitmap {
}
