/*
 * Carries only a message, passed to RuntimeException; the device wrappers' constructors declare it
 * in their throws clauses.
 */
package cn.zenvavan.pos.sdk.execption;

/**
 * The terminal or one of its services could not be reached. Unchecked, so callers of the open
 * methods need not catch it.
 */
public class DeviceStatusException extends RuntimeException {

	public DeviceStatusException(String msg) {
		super(msg);
	}
}
