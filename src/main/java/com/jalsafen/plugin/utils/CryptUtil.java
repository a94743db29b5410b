/*
 * Merges the caller's map with the trade's fixed fields into one map and hands it to
 * KmTool.getSign.
 */
package com.jalsafen.plugin.utils;

import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ParcelableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * Signs the cashbox trades.
 */
public class CryptUtil {

	/**
	 * KmTool.getSign over the config's app code and merchant number, the amount, the trade numbers
	 * and the map's entries, with md5Key; a null cbTradeNo is left out.
	 */
	public static String getDefaultSign(Config config, String amount, String tradeNo,
			String cbTradeNo, String md5Key, Map<String, String> map) {
		Map<String, Object> all = new HashMap<String, Object>();
		if (map != null) {
			all.putAll(map);
		}
		// The fixed fields go in after the map, so they win over map entries with the same names;
		// HashMap order doesn't matter, because getSign sorts by name.
		all.put("appCode", config.getAppCode());
		all.put(ParcelableMap.IBOX_MCHTNO, config.getIboxMchtNo());
		all.put(ParcelableMap.TRANS_AMOUNT, amount);
		all.put(ParcelableMap.PARTNER_TRADE_NO, tradeNo);
		all.put(ParcelableMap.CB_TRADE_NO, cbTradeNo);
		return KmTool.getSign(md5Key, all);
	}
}
