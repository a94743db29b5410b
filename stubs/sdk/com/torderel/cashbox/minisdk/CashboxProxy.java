/*
 * Stand-in for the cashbox payment app's SDK (outside code, a payment app on the device). Auth
 * succeeds for a config with an app code and a merchant number (not blank); a trade needs that auth and a
 * card put to the reader (putCard, the customer's part, who may sign for it), and answers from its own
 * input; a cancel succeeds only for a trade it made, once, signed with the merchant's key
 * (merchantKeys, which the app's backend holds). Answers come on the main thread, as the app's would.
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
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.TradingNo;

import com.jalsafen.plugin.utils.CryptUtil;

import java.util.HashMap;
import java.util.Map;

public class CashboxProxy {

	private static CashboxProxy instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<String, ParcelableMap> trades = new HashMap<String, ParcelableMap>();
	/** The MD5 key of each merchant number. */
	public final Map<String, String> merchantKeys = new HashMap<String, String>();
	private Config authorized;
	private String card;
	private boolean signs;

	public static synchronized CashboxProxy getInstance(Context context) {
		if (instance == null) {
			instance = new CashboxProxy();
		}
		return instance;
	}

	/** The customer puts a card to the reader; the next trade reads it. */
	public void putCard(String cardNo) {
		putCard(cardNo, false);
	}

	/** As putCard, and the customer signs for the trade on the screen when signs is true. */
	public void putCard(String cardNo, boolean signs) {
		this.card = cardNo;
		this.signs = signs;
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
		final boolean signed = signs;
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
				if (signed) {
					callback.onTradeSuccessWithSign(result, new ParcelableBitmap());
				} else {
					callback.onTradeSuccess(result);
				}
			}
		});
	}

	public void cancelTrading(final String amount, final String transactionId, final String sign,
			SignType signType, final TradingNo tradingNo, final ParcelableMap additional,
			final ITradeCallback callback) throws ConfigErrorException {
		checkAuth();
		final Config config = authorized;
		handler.post(new Runnable() {
			public void run() {
				String key = merchantKeys.get(config.getIboxMchtNo());
				if (key == null || !CryptUtil.getDefaultSign(config, amount, tradingNo.getOutTradeNo(),
						tradingNo.getCbTradeNo(), key, additional.getMap()).equals(sign)) {
					callback.onTradeFail(new ErrorMsg("SIGN_ERROR", "the cancel is not signed with the merchant's key"));
					return;
				}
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
