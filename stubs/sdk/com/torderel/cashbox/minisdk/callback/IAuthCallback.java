/* Stand-in for the cashbox payment app's SDK (outside code): the answer to initAppInfo. */
package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;

public interface IAuthCallback {
	void onAuthSuccess();

	void onAuthFail(ErrorMsg msg);
}
