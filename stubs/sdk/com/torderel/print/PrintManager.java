/*
 * Stand-in for the cashbox terminal's "torderel_print" system service type, which this machine
 * lacks. xddPay only checks whether the device offers it; nothing is called on it.
 */
package com.torderel.print;

public class PrintManager {
}
