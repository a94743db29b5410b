/*
 * Both public methods pass name-value pairs to signed, which keeps them in insertion order in the
 * JSON and appends each value to the signed text. The names take no part in the sign.
 */
package com.jalsafen.plugin.utils;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * Builds the terminal cashier's request parameters (RequestInvoke.params): a JSON object whose
 * sign is the MD5 of its values, in the order given, followed by the cashier key.
 */
public class CashierSign {

	/**
	 * A payment request.
	 */
	public static String sign(String bpId, String key, String channel, String bizCode,
			String outTradeNo, String body, String attach, String payType, String totalFee,
			String notifyUrl) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return signed(key, "bp_id", bpId, "channel", channel, "biz_code", bizCode,
				"out_trade_no", outTradeNo, "body", body, "attach", attach, "pay_type", payType,
				"total_fee", totalFee, "notify_url", notifyUrl);
	}

	/**
	 * A refund of the trade tradeNo.
	 */
	public static String refundSign(String bpId, String key, String tradeNo)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return signed(key, "bp_id", bpId, "out_trade_no", tradeNo, "refund", "1");
	}

	/**
	 * pairs alternate name and value, so their count must be even. Example: refundSign("B", "K",
	 * "T") signs the text BT1K and yields
	 * {"bp_id":"B","out_trade_no":"T","refund":"1","sign":...}, with sign last.
	 */
	private static String signed(String key, String... pairs)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		JSONObject json = new JSONObject(true);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < pairs.length; i += 2) {
			// A null value becomes the empty string both in the JSON and in the signed text.
			String v = pairs[i + 1] == null ? "" : pairs[i + 1];
			json.put(pairs[i], v);
			text.append(v);
		}
		text.append(key);
		json.put("sign", KmTool.getMD5Str(text.toString()));
		return json.toJSONString();
	}
}
