/*
 * Carries string key/value pairs across Android component or process boundaries. It flattens a map
 * into a Parcel as a count followed by alternating key and value strings, then rebuilds it in the
 * same order. The constants name the keys callers store, such as orderNo or amount. A null or
 * empty map is written as count 0 and comes back null, so get then returns null and getMap may
 * return null.
 */
package com.torderel.cashbox.minisdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ParcelableMap implements Parcelable{

	public static final String RESV = "resv";
	public static final String CUT_OFF_TIME = "cutOffTime";

	/**
	 * Recreates the map when reading an empty parcel left it null, so put works after any round
	 * trip.
	 */
	public void put(String key, String item) {
		if (map == null) {
			map = new HashMap<String, String>();
		}
		map.put(key, item);
	}
	public String get(String key) {
		if (map == null) {
			return null;
		}
		return map.get(key);
	}

	/**
	 * Returns the live map, not a copy, so changes made through it show in get and in the next
	 * writeToParcel.
	 */
	public Map<String,String> getMap() {
		return map;
	}


	/**
	 * Used by CREATOR only; readFromParcel sets the map.
	 */
	private ParcelableMap(Parcel in){
		readFromParcel(in);
	}

	public ParcelableMap() {
		map = new HashMap<String,String>();
	}

	public static final String ORDER_NO = "orderNo";

	public static final String PRINT_ORDER_NO = "printOrder";

	public static final String CB_TRADE_NO = "cbTradeNo";

	public static final String PARTNER_TRADE_NO = "outTradeNo";

	public static final String TRANS_AMOUNT = "amount";

	public static final String PAY_TYPE = "payType";

	public static final String TRANS_TYPE = "trans_type";

	public static final String TRANSACTION_ID = "transactionId";

	public static final String SUBJECT = "subject";

	public static final String PARTNER_ID = "partnerId";

	public static final String PARTNER_USERID = "partnerUserId";

	public static final String IBOX_MCHTNO = "iboxMchtNo";

	public static final String ORDER_TIME = "orderTime";

	public static final String CALL_BACK_URL = "callbackUrl";

	/**
	 * 商户名称
	 */
	public static final String MERCHANT_NAME = "merchant_name";

	/**
	 * 商户编号
	 */
	public static final String MERCHANT_ID = "merchant_id";

	/**
	 * 终端编号
	 */
	public static final String TERMINAL_ID = "terminal_id";

	/**
	 * 卡号
	 */
	public static final String CARD_NO = "card_no";

	/**
	 * 批次号
	 */
	public static final String BATCH_NO = "batch_no";

	/**
	 * 交易凭证号
	 */
	public static final String VOUCHER_NO = "voucher_no";

	/**
	 * 授权码
	 */
	public static final String AUTH_NO = "auth_no";

	/**
	 * 系统参考号
	 */
	public static final String REFER_NO = "refer_no";

	/**
	 * 交易时间
	 */
	public static final String TRANSACTION_TIME = "transaction_time";
	/**
	 * 签名图片数据
	 */
	public static final String SIGNATURE_BITMAP = "signatureBitmap";

	/**
	 * 纬度
	 */
	public static final String LATITUDE = "latitude";

	/**
	 * 经度
	 */
	public static final String LONGITUDE = "longitude";

	/**
	 * 来源
	 */
	public static final String FROM_SOURCE = "from_source";

	/**
	 * 收单行机构号
	 */
	public static final String ACQUIRER = "acquirer";

	/**
	 * 发卡行机构号
	 */
	public static final String ISSUER = "issuer";

	/**
	 * 操作员号
	 */
	public static final String OPERATOR_NO = "operatorNo";

	/**
	 * 附加信息
	 */
	public static final String MEMO = "memo";

	public static final String BANK_CODE = "bank_code";

	private Map<String, String> map;


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		if (map == null) {
			parcel.writeInt(0);
			return;
		}
		Set<Map.Entry<String, String>> entrySet = map.entrySet();
		// The count must come first, because readFromParcel reads it to know how many pairs
		// follow; for example, {amount=1} writes 1, then "amount", then "1".
		parcel.writeInt(entrySet.size());
		for (Map.Entry<String, String> entry : entrySet) {
			parcel.writeString(entry.getKey());
			parcel.writeString(entry.getValue());
		}
	}

	public static final Creator<ParcelableMap> CREATOR = new Creator<ParcelableMap>() {
		
		@Override
		public ParcelableMap[] newArray(int size) {
			return new ParcelableMap[size];
		}
		
		@Override
		public ParcelableMap createFromParcel(Parcel source) {
			return new ParcelableMap(source);
		}
	};
	
	/**
	 * Reads in the same order writeToParcel wrote. A count of zero or less reads no pairs and sets
	 * map to null, discarding whatever was held before.
	 */
	public void readFromParcel(Parcel parcel) {
		map = new HashMap<String, String>();
		int size = parcel.readInt();
		if (size > 0) {
			for (int i = 0; i < size; ++i) {
				String key = parcel.readString();
				String value = parcel.readString();
				map.put(key, value);
			}
		} else {
			map = null;
		}
	}
}
