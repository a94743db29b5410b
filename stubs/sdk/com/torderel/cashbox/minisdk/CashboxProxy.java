/*
 * Stand-in for the cashbox payment app's SDK (outside code, a payment app on the device). Auth
 * succeeds for a config with an app code and a merchant number (not blank); a trade needs that auth and a
 * card put to the reader (putCard, the customer's part), and answers from its own input; a cancel
 * succeeds only for a trade it made, once. Answers come on the main thread, as the app's would.
 */
package com.torderel.cashbox.minisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

import java.util.HashMap;
import java.util.Map;

public class CashboxProxy {

	private static CashboxProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, ParcelableMap> trades = new HashMap<String, ParcelableMap>();
	private Config authorized;
	private String card;

	public static synchronized CashboxProxy getInstance(Context context) {
		if (instance == null) {
			instance = new CashboxProxy();
		}
		return instance;
	}

	/** The customer puts a card to the reader; the next trade reads it. */
	public void putCard(String cardNo) {
		this.card = cardNo;
	}

	public void initAppInfo(final Config config, final IAuthCallback callback) throws ConfigErrorException {
		if (config == null) {
			throw new ConfigErrorException("config is null");
		}
		handler.post(new Runnable() {
			public void run() {
				if (isBlank(config.getAppCode()) || isBlank(config.getIboxMchtNo())) {
					authorized = null;
					callback.onAuthFail(new ErrorMsg("AUTH_FAIL", "app code and merchant number are required"));
				} else {
					authorized = config;
					callback.onAuthSuccess();
				}
			}
		});
	}

	public void startTrading(PayType payType, String amount, String tradeNo, String transactionId,
			SignType signType, String sign, ParcelableMap additional, final ITradeCallback callback)
			throws ConfigErrorException {
		checkAuth();
		final ParcelableMap result = new ParcelableMap();
		if (additional.getMap() != null) {
			result.getMap().putAll(additional.getMap());
		}
		result.put(ParcelableMap.TRANS_AMOUNT, amount);
		result.put(ParcelableMap.PARTNER_TRADE_NO, tradeNo);
		result.put(ParcelableMap.TRANSACTION_ID, transactionId);
		result.put(ParcelableMap.IBOX_MCHTNO, authorized.getIboxMchtNo());
		final String cardNo = card;
		card = null;
		handler.post(new Runnable() {
			public void run() {
				if (cardNo == null) {
					callback.onTradeFail(new ErrorMsg("NO_CARD", "no card was read"));
					return;
				}
				result.put(ParcelableMap.CARD_NO, cardNo);
				result.put(ParcelableMap.CB_TRADE_NO, "CB" + System.nanoTime());
				trades.put(result.get(ParcelableMap.CB_TRADE_NO), result);
				callback.onTradeSuccess(result);
			}
		});
	}

	public void cancelTrading(final String amount, final String transactionId, String sign,
			SignType signType, final TradingNo tradingNo, ParcelableMap additional,
			final ITradeCallback callback) throws ConfigErrorException {
		checkAuth();
		handler.post(new Runnable() {
			public void run() {
				ParcelableMap trade = trades.get(tradingNo.getCbTradeNo());
				if (trade == null || !trade.get(ParcelableMap.PARTNER_TRADE_NO).equals(tradingNo.getOutTradeNo())
						|| !trade.get(ParcelableMap.TRANS_AMOUNT).equals(amount)) {
					callback.onTradeFail(new ErrorMsg("TRADE_NOT_FOUND", "no such trade to cancel"));
					return;
				}
				trades.remove(tradingNo.getCbTradeNo());
				ParcelableMap result = new ParcelableMap();
				result.getMap().putAll(trade.getMap());
				result.put(ParcelableMap.TRANSACTION_ID, transactionId);
				callback.onTradeSuccess(result);
			}
		});
	}

	private static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private void checkAuth() throws ConfigErrorException {
		if (authorized == null) {
			throw new ConfigErrorException("initAppInfo has not succeeded");
		}
	}
}
