/*
 * Sends each merchant-platform operation as one form-encoded HTTP request through xUtils and hands
 * the parsed reply to the caller's HttpCallback. Almost every operation follows the same order. It
 * builds RequestParams for a fixed endpoint, adds the business fields, copies the same fields into
 * a map, computes "sign" from that map and the caller's secret with KmTool.getSign, adds the sign
 * last, and then goes through post(). The secret is only fed to getSign and is never added as a
 * field. post() is the single exit point and checks connectivity first, so every operation behaves
 * the same way offline.
 */
package com.jalsafen.net;

import android.content.Context;

import com.jalsafen.plugin.dto.CardQueryDto;
import com.jalsafen.plugin.dto.CheckPayOrderDto;
import com.jalsafen.plugin.dto.CrshBoxDto;
import com.jalsafen.plugin.dto.HeXiaoDto;
import com.jalsafen.plugin.dto.PayOrderDto;
import com.jalsafen.plugin.dto.PeiSongDto;
import com.jalsafen.plugin.dto.Shop_InitDto;
import com.jalsafen.plugin.dto.SuccessOrderDto;
import com.jalsafen.plugin.dto.TodayTotalDto;
import com.jalsafen.plugin.dto.YanQuanDto;
import com.jalsafen.plugin.dto.addPayOrderDto;
import com.jalsafen.plugin.utils.KmTool;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Keeps no per-request state. Each operation builds its own RequestParams and map locally, and
 * only the Context is shared across calls.
 */
public class MyHttpCilentImpl implements MyHttpCilent {
	/**
	 * Used twice per request: by KmTool.isConnected in post() and as the first argument of every
	 * MyRequestCallBack. The constructor stores it exactly as given.
	 */
	private Context mContext;
	public MyHttpCilentImpl(Context context){
		mContext=context;
	}

	/**
	 * When KmTool.isConnected is false, no request is built or queued at all, and the callback
	 * receives a ConnectException instead. The error goes through x.task().post rather than a
	 * direct call, so onError runs after the caller's own code has returned. That keeps the order
	 * of events the same as for a real request that fails later.
	 */
	@Override
	public <T> void post(RequestParams params, final MyRequestCallBack<T> callBack) {
		// While offline the request is not sent; the callback gets the error on the main thread,
		// as xUtils would deliver it.
		if (KmTool.isConnected(mContext)) {
			x.http().post(params, callBack);	
		} else {
			x.task().post(new Runnable() {
				@Override
				public void run() {
					// The false argument is the xUtils flag that says the error did not come from
					// inside the callback's own success handling. The exception is created here,
					// so its message is fixed and not taken from any server reply.
					callBack.onError(new ConnectException("网络未连接"), false);
				}
			});
		}
		
	}

	/**
	 * The one operation that is not signed: there is no map, no "sign" field, and appid and secret
	 * are not parameters. The fields are posted as passed, and the reply is parsed into
	 * Shop_InitDto.
	 */
	@Override
	public void shop_init(String mId,String storeId,String storeName,String storeAddress,String storeUser,
			String storeTelephone,String userId,String userName, String userMobile, String posId,
			String dogId,String pos_id,String pos_version,String pos_type,String longitude,String latitude,String type,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/shop_init");
		params.addBodyParameter("mid",mId);
		params.addBodyParameter("store_id",storeId);
		params.addBodyParameter("store_name",storeName);
		params.addBodyParameter("store_address",storeAddress);
		params.addBodyParameter("store_user",storeUser);
		params.addBodyParameter("store_telephone",storeTelephone);
		params.addBodyParameter("user_id",userId);
		params.addBodyParameter("user_name",userName);
		params.addBodyParameter("user_mobile",userMobile);
		params.addBodyParameter("pos_id",posId);
		params.addBodyParameter("dog_id",dogId);
		params.addBodyParameter("pos_id",pos_id);
		params.addBodyParameter("pos_version",pos_version);
		params.addBodyParameter("pos_type",pos_type);
		params.addBodyParameter("longitude",longitude);
		params.addBodyParameter("latitude",latitude);
		
		post(params,new MyRequestCallBack<Shop_InitDto>(mContext,callback,Shop_InitDto.class));
		
	}

	/**
	 * Looks an order up by the third-party number. The four fields sent are exactly the four
	 * signed, and the reply is typed as PayOrderDto, the same type wangPosOrderQuery uses.
	 */
	@Override
	public void check_third_status(String appid,String timestamp,String secret, String third_no,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/query_third");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("third_no",third_no);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		// getSign sees only this map, never the RequestParams, so the two must be kept in step. A
		// field added to the body but not here is sent unsigned. A field added here but not to the
		// body makes the sign cover a value that is never sent.
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("third_no",third_no);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);
		// The sign is added after the map is complete and is not itself put into the map, so the
		// signature never covers its own value.
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PayOrderDto>(mContext,callback,PayOrderDto.class));
		
	}
	/**
	 * Same four-field signed shape as check_third_status, but keyed by order_no and sent to the
	 * wangPos query path. The reply is parsed as PayOrderDto.
	 */
	@Override
	public void wangPosOrderQuery(String appid,String timestamp,String secret, String order_no,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wangPos/wangPosOrderQuery");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("order_no",order_no);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("order_no",order_no);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PayOrderDto>(mContext,callback,PayOrderDto.class));
		
	}
	
	/**
	 * Signs all seven fields, including money, memo and password. Each of these travels as a plain
	 * form field and is also fed into getSign, so the exact caller string, for example "12.50"
	 * rather than "12.5", is what both the body and the signature carry. The reply is parsed as
	 * SuccessOrderDto.
	 */
	@Override
	public void orderRefund(String appid,String timestamp,String secret, String order_no,String money,String memo,String password,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("https://api.merchant.example/api/order/refund");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("order_no",order_no);
		params.addBodyParameter("money",money);
		params.addBodyParameter("memo",memo);
		params.addBodyParameter("password",password);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<String,Object>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("order_no",order_no);
		paramss.put("money",money);
		paramss.put("memo",memo);
		paramss.put("password",password);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	
	/**
	 * Refund query keyed by third_no rather than order_no. It signs appid, timestamp, third_no and
	 * device_id, and the reply is typed as SuccessOrderDto.
	 */
	@Override
	public void orderRefund_no(String appid, String timestamp, String secret,String third_no, String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/refund_query_no");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("third_no",third_no);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<String,Object>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("third_no",third_no);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}

	/**
	 * The only operation that puts its fields on the query string. The request still goes out
	 * through post(), so the method is POST with no body fields. The reply is parsed as
	 * CheckPayOrderDto.
	 */
	@Override
	public void check_pay_status(String appid,String timestamp,String secret, String order_no,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/query");
		
		params.addQueryStringParameter("appid",appid);
		params.addQueryStringParameter("order_no",order_no);
		params.addQueryStringParameter("timestamp",timestamp);
		params.addQueryStringParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("order_no",order_no);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);
		// The sign goes on the query string as well, so it travels in the same place as the fields
		// it was computed from.
		params.addQueryStringParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<CheckPayOrderDto>(mContext,callback,CheckPayOrderDto.class));
		
	}
	/**
	 * The type field selects which configuration is asked for and is part of the signed set. The
	 * reply is parsed into CrshBoxDto.
	 */
	@Override
	public void OrderPayConfig(String appid,String timestamp,String secret, String type,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/pay_config");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("type",type);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("type",type);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<CrshBoxDto>(mContext,callback,CrshBoxDto.class));
		
	}
	
	/**
	 * Signs oid and worker together with the three common fields. The body and the map add them in
	 * the same order, though only the map reaches getSign.
	 */
	@Override
	public void view_payment(String appid, String timestamp, String secret,String oid,String worker,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/view_payment");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("worker",worker);
		params.addBodyParameter("oid",oid);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("worker",worker);
		paramss.put("oid",oid);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Creates a payment order. All eight fields, including scan_code, money and third_no, are both
	 * sent and signed. money is passed through as a string with no conversion, so whatever
	 * formatting the caller chose enters the signature unchanged. The reply is typed as
	 * addPayOrderDto.
	 */
	@Override
	public void addpay(String appid, String timestamp, String secret,String pay_type,String scan_code,String subject,String money,String device_id,String third_no,HttpCallback callback) {		
		RequestParams params=new RequestParams("http://api.merchant.example/api/order/add");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("pay_type",pay_type);
		params.addBodyParameter("scan_code",scan_code);
		params.addBodyParameter("subject",subject);
		params.addBodyParameter("money",money);
		params.addBodyParameter("third_no",third_no);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("pay_type",pay_type);
		paramss.put("scan_code",scan_code);
		paramss.put("subject",subject);
		paramss.put("money",money);
		paramss.put("third_no",third_no);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<addPayOrderDto>(mContext,callback,addPayOrderDto.class));
		
	}
	/**
	 * Same five signed fields (appid, timestamp, ext_order_id, wm_code, device_id) as
	 * order_view_ext. Only the endpoint path differs.
	 */
	@Override
	public void wmOrderViewNotice(String appid, String timestamp, String secret,String ext_order_id,String wm_code,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_view2");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("ext_order_id",ext_order_id);
		params.addBodyParameter("wm_code",wm_code);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("ext_order_id",ext_order_id);
		paramss.put("wm_code",wm_code);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Identical field set and reply type to wmOrderViewNotice. Changing the fields of one does not
	 * change the other, so the two must be kept in step by hand if both are meant to match.
	 */
	@Override
	public void order_view_ext(String appid, String timestamp, String secret,
			String ext_order_id, String wm_code, String device_id, HttpCallback callback) {
		
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_view_ext");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("ext_order_id",ext_order_id);
		params.addBodyParameter("wm_code",wm_code);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("ext_order_id",ext_order_id);
		paramss.put("wm_code",wm_code);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Posts to the same order_op endpoint as wm_order_op, but drops reason when it is exactly "",
	 * from both the body and the map. For example, reason "" sends appid, timestamp, order_id,
	 * status, device_id and sign, while reason "late" adds a sixth signed field. A null reason is
	 * not equal to "", so it is still added.
	 */
	@Override
	public void WmOrderOp(String appid,String timestamp, String secret, String order_id, 	String status, String reason, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_op");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("order_id",order_id);
		params.addBodyParameter("status",status);
		params.addBodyParameter("device_id",device_id);
		// The emptiness test here and the one at 276 must stay identical. Otherwise reason would
		// be sent unsigned, or signed but not sent.
		if(!"".equals(reason))params.addBodyParameter("reason",reason);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("order_id",order_id);
		paramss.put("status",status);
		if(!"".equals(reason))paramss.put("reason",reason);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Sends only identity fields. posid is filled with the appid value in both the body and the
	 * map, so those two copies change together. The reply is typed as addPayOrderDto.
	 */
	@Override
	public void wm_heart(String appid, String timestamp, String secret,String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/heart");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("posid",appid);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("posid",appid);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<addPayOrderDto>(mContext,callback,addPayOrderDto.class));
		
	}
	/**
	 * Signs oid with the three common fields and parses the reply as SuccessOrderDto. The same oid
	 * key is used by view_payment.
	 */
	@Override
	public void orderNotify(String appid, String timestamp, String secret,
			String oid, String device_id, HttpCallback callback) {
		
		RequestParams params=new RequestParams("http://api.merchant.example/api/order_notify");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("oid",oid);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("oid",oid);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Carries no business fields. Only appid, timestamp and device_id are sent and signed.
	 */
	@Override
	public void food_category_list(String appid, String timestamp,
			String secret, String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_category_list");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Paging and filter values are all sent even when empty, because there is no emptiness check
	 * here. The server therefore receives empty strings rather than missing keys.
	 */
	@Override
	public void wmFoodList(String appid, String timestamp, String secret,
			String typeid, String name, String page_no, String page_size,String soldout,
			String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_list");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("typeid",typeid);
		params.addBodyParameter("name",name);
		params.addBodyParameter("page_no",page_no);
		params.addBodyParameter("page_size",page_size);
		params.addBodyParameter("soldout",soldout);
		// This fixed code list is sent and signed on every call. The same literal appears again at
		// 353, so both copies must change together or the sign will not match the body.
		params.addBodyParameter("mapOptionWmCodeListStr","BAIDU_PAY,BAIDU_AUTH,MEITUAN_PAY,MEITUAN_ERP,E_AUTH_PAY,E_PAY,KEMAI_PAY");
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("typeid",typeid);
		paramss.put("name",name);
		paramss.put("page_no",page_no);
		paramss.put("page_size",page_size);
		paramss.put("soldout",soldout);
		paramss.put("mapOptionWmCodeListStr","BAIDU_PAY,BAIDU_AUTH,MEITUAN_PAY,MEITUAN_ERP,E_AUTH_PAY,E_PAY,KEMAI_PAY");
		
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}
	/**
	 * Same signed fields (foodcode and foodid with the common three) as wmFoodSoldOut. Only the
	 * endpoint differs.
	 */
	@Override
	public void wmFoodFull(String appid, String timestamp, String secret,
			String foodcode, String foodid, String device_id,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_full");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("foodcode",foodcode);
		params.addBodyParameter("foodid",foodid);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("foodcode",foodcode);
		paramss.put("foodid",foodid);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	}
	/**
	 * Marks food sold out using the same field set as wmFoodFull. The reply is typed as
	 * SuccessOrderDto.
	 */
	@Override
	public void wmFoodSoldOut(String appid, String timestamp, String secret,String foodcode, String foodid, String device_id,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_sold_out");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("foodcode",foodcode);
		params.addBodyParameter("foodid",foodid);
		params.addBodyParameter("device_id",device_id);
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("foodcode",foodcode);
		paramss.put("foodid",foodid);
		paramss.put("device_id",device_id);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	}
	/*
	 * 
	 *    订单查询
	 * 
	 */
	@Override
	public void wm_list_search(String appid, String timestamp, String secret,String wmtype, String pay, String ship, String st_date, 
			String ed_date, String status, String page_no, String page_size,String mobile, String wm_code, String order_no, String device_id,
			HttpCallback callback) {
		
		// Every filter is sent and signed unconditionally, except mobile. The body adds fields in
		// a different order from the map, and only the map feeds getSign.
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_list_search");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("wmtype",wmtype);
		params.addBodyParameter("wm_code",wm_code);
		params.addBodyParameter("order_no",order_no);
		
		params.addBodyParameter("pay",pay);
		params.addBodyParameter("ship",ship);
		params.addBodyParameter("st_date",st_date);
		params.addBodyParameter("ed_date",ed_date);
		params.addBodyParameter("status",status);
		params.addBodyParameter("page_no",page_no);
		params.addBodyParameter("page_size",page_size);
		params.addBodyParameter("device_id",device_id);
		
		// mobile is left out when it is null or empty, and the check at 438 repeats the same test
		// for the map. For example, mobile "" means neither the body nor the sign contains a
		// mobile key, while mobile "abc" appears in both.
		if(mobile!=null&& !mobile.isEmpty())params.addBodyParameter("mobile",mobile);
		
		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("wmtype",wmtype);
		paramss.put("wm_code",wm_code);
		paramss.put("order_no",order_no);
		paramss.put("pay",pay);
		paramss.put("ship",ship);
		paramss.put("st_date",st_date);
		paramss.put("ed_date",ed_date);
		paramss.put("status",status);
		paramss.put("page_no",page_no);
		paramss.put("page_size",page_size);
		if(mobile!=null&& !mobile.isEmpty())paramss.put("mobile",mobile);
		paramss.put("device_id",device_id);	
		
		
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}

	/**
	 * Same endpoint as WmOrderOp, but reason is always sent and signed, even when empty. Callers
	 * that need reason omitted must use WmOrderOp instead.
	 */
	@Override
	public void wm_order_op(String appid, String timestamp, String secret,
			String order_id, String status, String reason, String device_id,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_op");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("order_id",order_id);
		params.addBodyParameter("status",status);
		params.addBodyParameter("reason",reason);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("order_id",order_id);
		paramss.put("status",status);
		paramss.put("reason",reason);
		paramss.put("device_id",device_id);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	}

	/**
	 * Order lookup by order_id. It signs four fields and parses the reply as SuccessOrderDto.
	 */
	@Override
	public void wm_order_view(String appid, String timestamp, String secret,
			String order_id, String device_id,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_view");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("order_id",order_id);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("order_id",order_id);
		paramss.put("device_id",device_id);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}

	/**
	 * Takes no business input. The three common fields alone form both the body and the signed
	 * set.
	 */
	@Override
	public void wm_group_total(String appid, String timestamp, String secret,String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_group_total");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	}

	/**
	 * 上传文件
	 */
	@Override
	public void upfile(String appid, String timestamp, String secret,
			String device_id, String image, String ext,
			HttpCallback callback) {
		// The image is sent as an ordinary string field, not a multipart file. Whatever encoding
		// the caller chose is sent as-is, and the entire string is also passed to getSign.
		RequestParams params=new RequestParams("http://api.merchant.example/api/upfile");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("image",image);
		params.addBodyParameter("ext",ext);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("image",image);	

		paramss.put("device_id",device_id);	
		paramss.put("ext",ext);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}

	/**
	 * The json payload travels as a single string field and is signed whole, so any change to its
	 * text after signing would change the signature. type and json are both signed.
	 */
	@Override
	public void upload(String appid, String timestamp, String secret,
			String device_id, String type, String json,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/upload");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("type",type);
		params.addBodyParameter("json",json);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("type",type);	
		paramss.put("json",json);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	}

	/**
	 * Deletes by foodcode alone, with no foodid, unlike wmFoodFull and wmFoodSoldOut. The reply is
	 * typed as SuccessOrderDto.
	 */
	@Override
	public void food_delete(String appid, String timestamp, String secret,String device_id, String foodcode, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_delete");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("foodcode",foodcode);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("foodcode",foodcode);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
		
	}

	/**
	 * Both dates are sent and signed exactly as given, with no parsing or validation here. The
	 * date format is therefore entirely the caller's choice.
	 */
	@Override
	public void order_count(String appid, String timestamp, String secret,
			String device_id, String st_date, String ed_date,
			HttpCallback callback) {
		
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_count");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("st_date",st_date);
		params.addBodyParameter("ed_date",ed_date);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("st_date",st_date);	
		paramss.put("ed_date",ed_date);

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<SuccessOrderDto>(mContext,callback,SuccessOrderDto.class));
	
	}

	/**
	 * Signs order_id, type and reason together with the common fields. The reply is parsed into
	 * PeiSongDto rather than SuccessOrderDto.
	 */
	@Override
	public void wmOrderRefund(String appid, String timestamp, String secret,String order_id, String type, String reason, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_refund");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("order_id",order_id);
		params.addBodyParameter("type",type);
		params.addBodyParameter("reason",reason);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("order_id",order_id);
		paramss.put("type",type);	
		paramss.put("reason",reason);
		paramss.put("device_id",device_id);

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PeiSongDto>(mContext,callback,PeiSongDto.class));
		
	}

	/**
	 * Uses the key wmCode, while the order operations use wm_code. Keys are copied verbatim into
	 * both the body and the map, so the spelling must match in both places. The reply is typed as
	 * PeiSongDto.
	 */
	@Override
	public void food_load_local(String appid, String timestamp, String secret,
			String wmCode, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_load_local");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("wmCode",wmCode);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("wmCode",wmCode);	
		paramss.put("device_id",device_id);	

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PeiSongDto>(mContext,callback,PeiSongDto.class));
		
	}

	/**
	 * Looks a card up by sn and type. Both are signed, and the reply is parsed into CardQueryDto.
	 */
	@Override
	public void card_query(String appid, String timestamp, String secret,
			String sn, String type, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/card/query");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("type",type);
		params.addBodyParameter("sn",sn);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("type",type);	
		paramss.put("sn",sn);
		paramss.put("device_id",device_id);

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<CardQueryDto>(mContext,callback,CardQueryDto.class));
		
	}

	/**
	 * count is passed as a string and signed as-is, next to sn and type. The reply is typed as
	 * HeXiaoDto.
	 */
	@Override
	public void card_consume(String appid, String timestamp, String secret,
			String sn, String type, String count, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/card/consume");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("sn",sn);
		params.addBodyParameter("type",type);
		params.addBodyParameter("count",count);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("sn",sn);	
		paramss.put("type",type);
		paramss.put("count",count);
		paramss.put("device_id",device_id);

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<HeXiaoDto>(mContext,callback,HeXiaoDto.class));
	}

	/**
	 * Paging, worker and date filters are always sent. Only coupon_code is optional.
	 */
	@Override
	public void card_list(String appid, String timestamp, String secret,
			String page_no, String page_size, String worker, String st_date,
			String ed_date,  String coupon_type, String coupon_code, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/card/list");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("page_no",page_no);
		params.addBodyParameter("page_size",page_size);
		params.addBodyParameter("worker",worker);
		params.addBodyParameter("st_date",st_date);
		params.addBodyParameter("ed_date",ed_date);
		
		
		params.addBodyParameter("coupon_type",coupon_type);
		// coupon_code is skipped when null or empty, and the check at 720 repeats the same test
		// for the map. coupon_type, by contrast, is always sent even when empty.
		if(coupon_code!=null && !coupon_code.isEmpty()){
			params.addBodyParameter("coupon_code",coupon_code);
		}
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("page_no",page_no);
		paramss.put("page_size",page_size);
		paramss.put("worker",worker);
		paramss.put("st_date",st_date);
		paramss.put("ed_date",ed_date);
		

		paramss.put("coupon_type",coupon_type);

		if(coupon_code!=null && !coupon_code.isEmpty()){
			paramss.put("coupon_code",coupon_code);
		}
		paramss.put("device_id",device_id);


		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<YanQuanDto>(mContext,callback,YanQuanDto.class));
		
	}

	/**
	 * Posts only the common fields to the card today_total path. The reply is parsed into
	 * TodayTotalDto.
	 */
	@Override
	public void card_order_total(String appid, String timestamp, String secret,
			String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/card/today_total");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	


		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<TodayTotalDto>(mContext,callback,TodayTotalDto.class));
		
	}

	/**
	 * Like upload, the whole json string is one signed field. The reply is typed as TodayTotalDto.
	 */
	@Override
	public void food_code_bind(String appid, String timestamp, String secret,
			String json, String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/food_code_bind");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("json",json);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("json",json);
		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<TodayTotalDto>(mContext,callback,TodayTotalDto.class));
		
		
	}

	/**
	 * Looks up an order by date, day_seq and wm_code together. All three are signed, and the reply
	 * is parsed into TodayTotalDto.
	 */
	@Override
	public void order_view_seg(String appid, String timestamp, String secret,String date, String day_seq, String wm_code, String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_view_seg");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("date",date);
		params.addBodyParameter("day_seq",day_seq);
		params.addBodyParameter("wm_code",wm_code);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("date",date);
		paramss.put("day_seq",day_seq);	
		paramss.put("wm_code",wm_code);

		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<TodayTotalDto>(mContext,callback,TodayTotalDto.class));
		
		
		
	}

	/**
	 * Uses the wmCode key, as food_load_local does, together with status. Both are signed, and the
	 * reply is typed as TodayTotalDto.
	 */
	@Override
	public void store_status_op(String appid, String timestamp, String secret,
			String wmCode, String status, String device_id,
			HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/store_status_op");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);
		params.addBodyParameter("wmCode",wmCode);
		params.addBodyParameter("status",status);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	
		paramss.put("wmCode",wmCode);
		paramss.put("status",status);	


		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<TodayTotalDto>(mContext,callback,TodayTotalDto.class));
		
	}

	/**
	 * Asks for configuration using only the common signed fields. The reply is parsed into
	 * PeiSongDto, and any address it holds comes from there.
	 */
	@Override
	public void getUdpAddress(String appid, String timestamp, String secret,
			String device_id,HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/app/conf/getUdpAddress");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("device_id",device_id);	


		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PeiSongDto>(mContext,callback,PeiSongDto.class));
		
	}

	/**
	 * ids is sent as one string and signed as a single value. Any joining of several ids must be
	 * done by the caller before this call.
	 */
	@Override
	public void order_list_without(String appid, String timestamp, String secret,
			String ids, String device_id, HttpCallback callback) {
		RequestParams params=new RequestParams("http://api.merchant.example/api/wm/order_list_without");
		params.addBodyParameter("appid",appid);
		params.addBodyParameter("timestamp",timestamp);
		params.addBodyParameter("ids",ids);
		params.addBodyParameter("device_id",device_id);

		Map<String,Object> paramss=new HashMap<>();
		paramss.put("appid",appid);
		paramss.put("timestamp",timestamp);
		paramss.put("ids",ids);
		paramss.put("device_id",device_id);	


		params.addBodyParameter("sign", KmTool.getSign(secret,paramss));
		post(params,new MyRequestCallBack<PeiSongDto>(mContext,callback,PeiSongDto.class));
		
	}
	
}
