/* Stand-in for the cashbox payment app's SDK (outside code): the answer to a trade or a cancel. */
package com.torderel.cashbox.minisdk.callback;

import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

public interface ITradeCallback {
	void onTradeSuccess(ParcelableMap map);

	void onTradeSuccessWithSign(ParcelableMap map, ParcelableBitmap signBitmap);

	void onTradeFail(ErrorMsg msg);
}
