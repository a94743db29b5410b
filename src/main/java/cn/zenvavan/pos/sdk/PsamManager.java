/*
 * Passes raw command bytes to the SAM service and returns its SamResult.
 */
package cn.zenvavan.pos.sdk;

import cn.zenvavan.service.sam.SamResult;

public interface PsamManager {
	public SamResult doCommand(byte[] command);
}
