/*
 * Wraps a signed HTTP API, a card-payment cashbox SDK and several payment-terminal intents behind
 * one singleton for a point-of-sale app. shop_init logs in and saves cid, sign, the server time
 * and the device time in EditDB. The later server calls read that row back, derive a timestamp
 * from the two times, and send cid, timestamp, sign and the device IMEI with the request. Card
 * payments first create a server order through addPayType, then start the terminal chosen by pay
 * type with the server's order number, and the answers come back through the shared callBack
 * field. init(Application) must run before getInstance or http, because both use the static app.
 * wangPosInit must succeed before its pay or refund, and the hz row written by pay_config must
 * exist before boxOrder or boxRefund.
 */
package com.jalsafen.pay;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.zenvavan.pos.sdk.BizServiceInvoker;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.service.bizInvoke.RequestInvoke;
import cn.zenvavan.service.bizInvoke.RequestResult;

import com.alibaba.fastjson.JSON;
import com.torderel.cashbox.minisdk.CashboxProxy;
import com.torderel.cashbox.minisdk.PayType;
import com.torderel.cashbox.minisdk.SignType;
import com.torderel.cashbox.minisdk.callback.IAuthCallback;
import com.torderel.cashbox.minisdk.callback.ITradeCallback;
import com.torderel.cashbox.minisdk.exception.ConfigErrorException;
import com.torderel.cashbox.minisdk.model.Config;
import com.torderel.cashbox.minisdk.model.ErrorMsg;
import com.torderel.cashbox.minisdk.model.ParcelableBitmap;
import com.torderel.cashbox.minisdk.model.ParcelableMap;
import com.torderel.cashbox.minisdk.model.PrintPreference;
import com.torderel.cashbox.minisdk.model.TradingNo;
import com.torderel.print.PrintManager;
import com.jalsafen.db.EditDB;
import com.jalsafen.net.HttpCallback;
import com.jalsafen.net.MyHttpCilent;
import com.jalsafen.net.MyHttpCilentImpl;
import com.jalsafen.plugin.dto.CrshBoxDto;
import com.jalsafen.plugin.dto.DbDto;
import com.jalsafen.plugin.dto.PayOrderDto;
import com.jalsafen.plugin.dto.PeiSongDto;
import com.jalsafen.plugin.dto.Shop_InitDto;
import com.jalsafen.plugin.dto.SuccessOrderDto;
import com.jalsafen.plugin.dto.addPayOrderDto;
import com.jalsafen.plugin.utils.ACache;
import com.jalsafen.plugin.utils.CashierSign;
import com.jalsafen.plugin.utils.CryptUtil;
import com.jalsafen.plugin.utils.KmTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.xutils.x;

/**
 * Instance fields carry one payment from the call that starts it to its asynchronous answer. They
 * hold one operation at a time, so starting a second payment before the first answers overwrites
 * the amount, order numbers and callback that the first still needs.
 */
public class xddPay {
	public static xddPay xdd = null;
	/**
	 * The constructor replaces this client, and http() creates it when it is still null. Both bind
	 * it to the application context.
	 */
	public static MyHttpCilent mHttp = null;
	/**
	 * Set by smPay and read only when the server answers addPayType with pay type "32". A later
	 * smPay before that answer changes the value that is used.
	 */
	private boolean isPrintTicket;
	/**
	 * money is in cents and third_no is the merchant order number. They stay here between boxOrder
	 * or boxRefund and the cashbox authorization answer in initData, which builds the trade from
	 * them.
	 */
	private long money;
	private String third_no;
	/**
	 * Receives answers that arrive after the starting method returns: terminal and cashbox results
	 * and the response listener. Each start method overwrites it, so with two operations in flight
	 * the answers go to the later caller.
	 */
	private HttpCallback callBack;
	/**
	 * Written only by shop_init for a non-"0" type. It is "0" when an active APP_THIRD_WM entry
	 * has the channel flag tested there set to "0", and "-1" after a scan that finds no such
	 * entry.
	 */
	public static String Heart;// 0为插电美团外卖商户
	/**
	 * 1 makes initData's authorization success create a card payment. Any other value, such as the
	 * 2 set by boxRefund, makes it cancel a trade instead.
	 */
	private int payTyte;
	/**
	 * Login values are cached from shop_init and cashbox settings from pay_config, while
	 * wangPosPay and boxRefund park their inputs here. The request methods read the persisted
	 * copies in EditDB, not these fields.
	 */
	private String pos_time, service_time, cid, sign, storename, mAppCode,
			merchantNo, MD5key, notify_url, bpId, Cashier_KEY, box_TradeNo,
			xdd_TradeNo, mData;
	/**
	 * Rebuilt by initData and initAppInfo each time, before Config.config is replaced.
	 */
	private PrintPreference printPreference = null;
	/**
	 * Minimum versionCode of com.jalsafen.plugin accepted by isAvilible; lower versions count as not
	 * installed.
	 */
	private static final int versionCode = 193;//检测插件版本号
	/**
	 * Channel flags reported by shop_init for type "0". Only shop_init assigns them, and nothing
	 * here sets them back to null.
	 */
	public Shop_InitDto.Channels channels;

	/**
	 * Every member that needs a Context reads this. Before init, those members fail with a
	 * NullPointerException on app.
	 */
	private static Application app;
	/**
	 * Used only in shop_init to probe for the print system service. A null result is what triggers
	 * pay_config there.
	 */
	private PrintManager mPrintManager;
	/**
	 * Opened by wangPosInit on success. wangPosPayTo and wangPosRefund stop with a toast while it
	 * is null.
	 */
	private BizServiceInvoker mBizServiceInvoker;


	/**
	 * The first non-null Application is kept, and later calls with another Application have no
	 * effect.
	 */
	public static void init(Application app) {
		if (xddPay.app == null)
			xddPay.app = app;
	}

	/**
	 * Builds the singleton from the Application given to init. Before init, the constructor throws
	 * on the null app.
	 */
	public static xddPay getInstance() {
		if (null == xdd) {
			xdd = new xddPay(app);
		}
		return xdd;
	}

	/**
	 * Creates the client and initializes xUtils when mHttp is still null. Otherwise it returns the
	 * existing client untouched.
	 */
	public static MyHttpCilent http() {
		if (null == mHttp) {
			mHttp = new MyHttpCilentImpl(app);
			x.Ext.init(app);
		}
		return mHttp;
	}

	/**
	 * Replaces mHttp even if http() already created one, so after getInstance the shared client is
	 * always this instance's.
	 */
	public xddPay(Application application) {
		mHttp = new MyHttpCilentImpl(application.getApplicationContext());
		x.Ext.init(application);
	}

	/**
	 * @param packageName
	 *            应用包名
	 * @param mId
	 *            商户id
	 * @param storeId
	 *            门店id
	 * @param storeName
	 *            门店名称
	 * @param storeAddress
	 *            门店地址
	 * @param storeUser
	 *            联系人
	 * @param storeTelephone
	 *            电话
	 * @param userId
	 *            用户id
	 * @param userName
	 *            用户名称
	 * @param userMobile
	 *            用户手机号
	 * @param posId
	 *            poc机器编号
	 * @param dogId
	 *            加密狗编号
	 * @param pos_id
	 *            信点点设备号
	 * @param pos_version
	 *            信点点设备版本号
	 * @param pos_type
	 *            厂商型号
	 * @param longitude
	 *            经度
	 * @param latitude
	 *            纬度
	 * @param type
	 *            0以外为外卖商户
	 * @param callback
	 *            返回异步回调信息  回调函数
	 */
	public void shop_init(final String packageName, String mId,
			String storeId, final String storeName, String storeAddress,
			String storeUser, String storeTelephone, String userId,
			String userName, String userMobile, String posId, String dogId,
			String pos_id, String pos_version, String pos_type,
			String longitude, String latitude, final String type,
			final HttpCallback callback) {
		// The response body is parsed as Shop_InitDto. Code "0" saves the login, "12" maps to
		// 0003, "2" or "3" map to 0001, and any other code echoes the server's code and msg.
		http().shop_init(mId, storeId, storeName, storeAddress, storeUser,
				storeTelephone, userId, userName, userMobile, posId, dogId,
				pos_id, pos_version, pos_type, longitude, latitude, type,
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						// A body that fastjson cannot parse is reported as 0002 before any field
						// is touched.
						Shop_InitDto dto = null;
						try {
							dto =  JSON.parseObject(o.toString(),
									Shop_InitDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						// The fields are set first and then the same values are persisted, so
						// later calls that read EditDB see this login.
						if (dto.code.equals("0")) {
							mData = o.toString();
							service_time = dto.timestamp;
							cid = dto.data.cid;
							sign = dto.data.sign;
							storename = storeName;
							// The device clock is recorded at the moment of the server answer.
							// Paired with the server timestamp, it is the input
							// KmTool.getTimestamp uses for the signed requests that follow.
							pos_time = System.currentTimeMillis() + "";
							EditDB db = new EditDB(app.getApplicationContext());
							// A count above zero updates the stored row instead of adding another.
							// The stored pos_time reads the clock again, so it can differ from the
							// field by a few milliseconds.
							int allcount = db.getDbCount();
							if (allcount > 0) {
								db.UpdateDB(
										packageName,
										mData,
										dto.timestamp,
										System.currentTimeMillis() + "",
										cid,
										sign,
										storename);
							} else {
								db.addDB(packageName,
										mData,
										dto.timestamp,
										System.currentTimeMillis() + "",
										cid,
										sign,
										storename);
							}
							// socketStatus starts at "0" and socketIP at a fixed default.
							// getUdpAddress, started next, overwrites socketIP when the server
							// returns an address.
							ACache.get(app).put("socketStatus", "0");
							ACache.get(app).put("socketIP", "203.0.113.10");
							// getUdpAddress shares the caller's callback, so the caller can also
							// receive its onStart and its failures, possibly after the login reply
							// below.
							getUdpAddress(
									cid,
									KmTool.getTimestamp(service_time, pos_time)
											+ "", sign, callback);
							// For type "0" the caller gets a JSON of channel flags. For any other
							// type it gets the raw login body, and Heart is computed.
							if (type.equals("0")) {//非外卖商户
								// When dto.channels is null, this branch ends without calling the
								// callback at all.
								if(null!=dto.channels){
									for (int i = 0; i < dto.channels.size(); i++) {
										// Only the BOXPAYCHANNELS entry is checked. When its
										// switch_flag is "0" and the device has no "torderel_print"
										// system service, pay_config with type "11" fetches the
										// card settings and stores them in the hz table.
										if(dto.channels.get(i).channels.equals("BOXPAYCHANNELS")){
											if (dto.channels.get(i).switch_flag.equals("0")) {
												mPrintManager = (PrintManager) app.getApplicationContext().getSystemService("torderel_print");
												if (null == mPrintManager) {
													pay_config(
															cid,
															KmTool.getTimestamp(
																	service_time,
																	pos_time)
																	+ "", sign, "11",
															callback);
												}
											}
											// The loop stops at the first BOXPAYCHANNELS entry,
											// whatever its switch_flag.
											break;
										}
									}
									// The last APP_PAY_CASH entry wins. If none is present,
									// channels keeps its value from an earlier login; on the
									// first login it is empty, so each flag reads null.
									for (int j = 0; null != dto.appList && j < dto.appList.size(); j++) {
										if("APP_PAY_CASH".equals(dto.appList.get(j).appCode)){
											channels = dto.appList.get(j).channels;
										}								
									}	
									if (null == channels) {
										channels = new Shop_InitDto.Channels();
									}
									// Example: with WXCHANNELS "1" and the other flags unset, the
									// reply holds "WXCHANNELS":"1" and the text null in quotes for
									// each unset flag.
									callback.onSuccess("{\"code\":\"0000\",\"msg\":\"同步数据登录成功\",\"JDCHANNELS\":\""
												+ channels.JDCHANNELS
												+ "\""
												+ ",\"DPCHANNELS\":\""
												+ channels.DPCHANNELS
												+ "\",\"WINGPAYCHANNELS\":\""
												+ channels.WINGPAYCHANNELS
												+"\""
												+ ",\"QQPAYCHANNELS\":\""
												+ channels.QQPAYCHANNELS
												+ "\""
												+ ",\"WXCHANNELS\":\""
												+ channels.WXCHANNELS
												+ "\""
												+ ",\"ALIPAYCHANNELS\":\""
												+ channels.ALIPAYCHANNELS
												+ "\""
												+ ",\"BOXPAYCHANNELS\":\""
												+ channels.BOXPAYCHANNELS
												+ "\"}");
										return;
									}
							} else {
								// The raw body reaches the caller before Heart is updated, so code
								// that reads Heart inside onSuccess still sees the previous value.
								callback.onSuccess(mData);
								if (null != dto.appList) {
									// Example: entries [X, active APP_THIRD_WM with flag "0"] set
									// Heart to "-1" for X, then to "0", and the method returns.
									// When no entry matches, every entry writes "-1", and an empty
									// list leaves Heart unchanged.
									for (int i = 0; i < dto.appList.size(); i++) {
										if ("APP_THIRD_WM".equals(dto.appList.get(i).appCode)) {// 1有效0无效
											if (dto.appList.get(i).appStatus
													.equals("1")) {
												if (null != dto.appList.get(i).channels.MEITUAN_ERP) {
													if (dto.appList.get(i).channels.MEITUAN_ERP
															.equals("0")) {
														Heart = "0";
														return;
													} else {
														Heart = "-1";
													}
												} else {
													Heart = "-1";
												}
											} else {
												Heart = "-1";
											}
										}  else {
											Heart = "-1";
										}
									}
									return;
								}
							}
						} else if (dto.code.equals("12")) {
							callback.onFailure("{\"code\":\"0003\",\"msg\":\"相同商户下门店名称不能重复\"}");
						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure("{\"code\":\"" + dto.code
									+ "\",\"msg\":\"" + dto.msg + "\"}");
						}
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					// Transport failures become code 0002, with the failure object's text as msg.
					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 发起支付方法，返回意图
	 * 
	 * @param i
	 *            意图
	 * @param money
	 *            金额 (单位分)
	 * @param order_no
	 *            商户订单号
	 * @param type
	 *            支付方式
	 * @param port
	 *            true 横屏 ，false 竖屏
	 */
	public Intent startToXdd(Intent i, String money, String order_no,
			String type, boolean port) {
		// Empty stored times become "0" so the Long.parseLong calls below succeed on a device that
		// never logged in. A non-numeric stored value would still throw.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		if (TextUtils.isEmpty(dbDto.service_time)) {
			dbDto.service_time = "0";
		}
		if (TextUtils.isEmpty(dbDto.pos_time)) {
			dbDto.pos_time = "0";
		}
		// Explicit component: the returned intent resolves only when com.jalsafen.plugin is installed.
		// checkPlugInstall reports whether an accepted version is present.
		ComponentName cn = new ComponentName("com.jalsafen.plugin",
				"com.jalsafen.plugin.activity.PayActivity");
		// money and order_no are passed exactly as given. The saved login body travels under
		// "data", and both times go as longs.
		Bundle b = new Bundle();
		b.putString("money", money);
		b.putString("order_no", order_no);
		b.putString("type", type);
		b.putString("data", dbDto.data);
		b.putBoolean("port", port);
		b.putLong("service_time", Long.parseLong(dbDto.service_time));
		b.putLong("pos_time", Long.parseLong(dbDto.pos_time));
		i.putExtras(b);
		// The caller's Intent is changed in place, and the same object is returned.
		i.setComponent(cn);
		return i;
	}

	/**
	 * True only when com.jalsafen.plugin is installed with versionCode 193 or higher.
	 */
	public boolean checkPlugInstall() {
		if (isAvilible("com.jalsafen.plugin")) {
			return true;
		}
		return false;
	}

	/**
	 * Copies the asset to path in reads of up to 1 KB each, and FileOutputStream truncates any
	 * existing file there. Returns true only after both streams close without an IOException.
	 */
	public boolean copyApkFromAssets(String fileName, String path) {
		boolean copyIsFinish = false;
		try {
			InputStream is = app.getApplicationContext().getAssets()
					.open(fileName);
			File file = new File(path);
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i = 0;
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			copyIsFinish = true;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return copyIsFinish;
	}

	/**
	 * Scans every installed package, and the first one whose name matches decides the result. From
	 * Android 11 on, the list holds only packages visible to this app.
	 */
	private boolean isAvilible(String packageName) {
		List<PackageInfo> pinfo = app.getApplicationContext()
				.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			PackageInfo packageInfo = pinfo.get(i);
			if (packageInfo.packageName.equals(packageName)) {
				// Example: versionCode 192 returns false, 193 or 250 returns true, and an absent
				// package falls through to false.
				if (packageInfo.versionCode < versionCode) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * 退款接口
	 * 
	 * @param order_no 订单号
	 * @param money 金额  单位分
	 * @param password
	 * @param callback
	 */
	public void reFund(String order_no, String money, String password,
			final HttpCallback callback) {
		// Signs with the stored cid, sign and derived timestamp, together with the device IMEI.
		// The refund subject is fixed.
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		http().orderRefund(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_no, money, "退款", password,
				KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						SuccessOrderDto dto = null;
						try {
							dto = JSON.parseObject(o.toString(),
									SuccessOrderDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						// Success passes the raw body. Codes "2" and "3" become 0001, and any
						// other code returns the server's raw body as the failure text rather than
						// a rebuilt code/msg JSON.
						if ("0".equals(dto.code)) {
							callback.onSuccess(o.toString());
						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure(o.toString());
						}
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 在box中创建订单
	 * 
	 * @param money
	 *            金额（分）
	 * @param storename
	 *            订单标题
	 * @param orderNo
	 *            商户订单号
	 * @param callback
	 *            返回异步回调信息
	 */
	public void boxOrder(long money, String storename, String orderNo,
			HttpCallback callback) {
		// Only stores the order. initData authorizes the cashbox, and because payTyte is 1 its
		// success calls addPayType with pay type "21", which ends in paySwipCard.
		this.money = money;
		this.storename = storename;
		this.third_no = orderNo;
		this.callBack = callback;
		this.payTyte = 1;
		initData(callBack);

	}

	/**
	 * 先绑定权限才能使用金额单位为分
	 * 
	 * @param money
	 *            金额(分)
	 * @param type
	 *            支付方式
	 * @param third_no
	 *            商户订单号
	 * @param printTicket
	 *            打印小票 （关闭） false (开启)
	 * @param callback
	 *            返回异步回调信息
	 */
	public void smPay(long money, String type, String third_no,
			boolean printTicket, final HttpCallback callback) {
		// callBack and isPrintTicket are stored before the server call, because smPayTo, started
		// from addPayType's answer, reads them then. Only a caller type of "32" reaches smPayTo,
		// and notify_Url and MD5key go out empty.
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		this.callBack = callback;
		this.isPrintTicket = printTicket;
		addPayType(null, dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, type, "tl-token", "通联支付", money + "",
				dbDto.storename, third_no, "", "", callBack);
	}

	/**
	 * 先绑定权限才能使用金额单位为分
	 * 
	 * @param money
	 *            金额（单位分）
	 * @param mTradeNo
	 *            订单号
	 * @param isPrintTicket
	 *            打印小票 （关闭） false (开启)
	 */
	private void smPayTo(String money, int paymentType, String mTradeNo,
			boolean isPrintTicket) {
		// Builds the L3 payment intent with transType 21, using the server order number as
		// transId.
		Intent intent = new Intent("sunmi.payment.L3");
		intent.putExtra("transType", 21);
		intent.putExtra("appId", app.getApplicationContext().getPackageName());// packagename
																				// 对应的应用id
		intent.putExtra("transId", mTradeNo);// 交易订单
		intent.putExtra("paymentType", paymentType);// 对应支付渠道
		// A non-numeric money shows a toast and returns without calling the callback.
		long aLong = 0;
		try {
			aLong = Long.parseLong(money);
			intent.putExtra("amount", aLong);// 交易金额，单位为分
		} catch (Exception e) {
			Toast.makeText(app.getApplicationContext(), "消费金额填写错误",
					Toast.LENGTH_SHORT).show();
			return;
		}
		intent.putExtra("isPrintTicket", isPrintTicket);// 是否自动打印小票（true：不自动打印，false：自动打印，默认为false）
		// The check avoids the ActivityNotFoundException that startActivity throws when nothing
		// handles the action.
		if (KmTool.isIntentExisting(intent, app.getApplicationContext())) {
			// NEW_TASK is required because the activity starts from the application context, not
			// from an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.getApplicationContext().startActivity(intent);
		} else {
			Toast.makeText(app.getApplicationContext(), "此机器上没有安装L3应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 商米退款
	 * 
	 * @param paymentType
	 *            支付渠道
	 * @param oriVoucherNo
	 *            原始凭证号
	 */
	public void smRefund(int paymentType, String oriVoucherNo) {
		// Refunds with transType 1 and the original voucher number. Unlike payment, it creates no
		// server order and reports through no callback.
		Intent intent = new Intent("sunmi.payment.L3");
		intent.putExtra("transType", 1);// 1退款或者预授权撤销，2退货或者快捷消费撤销
		intent.putExtra("appId", app.getApplicationContext().getPackageName());
		intent.putExtra("paymentType", paymentType);
		// 原始凭证号
		intent.putExtra("oriVoucherNo", oriVoucherNo);

		if (KmTool.isIntentExisting(intent, app.getApplicationContext())) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.getApplicationContext().startActivity(intent);
		} else {
			Toast.makeText(app.getApplicationContext(), "此机器上没有安装L3应用",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 新大陆支付，先绑定权限才能使用
	 * 
	 * @param money
	 *            金额(分)
	 * @param third_no
	 *            商户订单号
	 */
	public void newLandPay(Context context, long money, String third_no,
			final HttpCallback callback) {
		// context is kept for newLandPayTo, which needs an Activity to start the cashier for a
		// result.
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		this.callBack = callback;
		addPayType(context, dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, "31", "tl-token", "星pos刷卡", money + "",
				dbDto.storename, third_no, "", "", callBack);
	}

	/**
	 * 新大陆支付，先绑定权限才能使用
	 * 
	 * @param money
	 *            金额(分)
	 * @param orderNo
	 *            订单id
	 */
	private void newLandPayTo(Context context, String money, String orderNo) {
		// The cast and the amount parse sit inside one try, so any failure ends in a toast with
		// the exception message, and the callback is not told.
		try {
			ComponentName componet = new ComponentName("com.newland.caishen",
					"com.newland.caishen.ui.activity.MainActivity");

			Intent intent = new Intent();
			intent.setComponent(componet);
			intent.setAction(Intent.ACTION_VIEW);

			Bundle bundle = new Bundle();
			bundle.putString("msg_tp", "0200");
			bundle.putString("pay_tp", "0");
			bundle.putString("proc_tp", "00");
			bundle.putString("proc_cd", "000000");
	        // Converts cents to yuan with two decimal digits: 1999 gives "19.99", 35 gives "0.35"
	        // and 100 gives "1.00". A non-numeric money value throws NumberFormatException, which
	        // the catch below shows as a toast.
	        String amount = BigDecimal.valueOf(Long.parseLong(money), 2).toPlainString();
			bundle.putString("amt", amount);
			bundle.putString("order_no", orderNo);
			bundle.putString("appid", app.getApplicationContext().getPackageName());
			bundle.putString("time_stamp",
					KmTool.getCurrentDate("yyyyMMddHHmmss"));

			intent.putExtras(bundle);
			// The result returns to this Activity's onActivityResult with request code 1. A
			// non-Activity context throws ClassCastException, which the catch below handles.
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(app.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Uses the same target and fixed fields as newLandPayTo, but with another proc_cd and no
	 * amount or order number. It also uses request code 1, so onActivityResult cannot tell the two
	 * apart by code.
	 */
	public void newLandRefund(Context context) {
		try {
			ComponentName componet = new ComponentName("com.newland.caishen",
					"com.newland.caishen.ui.activity.MainActivity");

			Intent intent = new Intent();
			intent.setComponent(componet);
			intent.setAction(Intent.ACTION_VIEW);

			Bundle bundle = new Bundle();
			bundle.putString("msg_tp", "0200");
			bundle.putString("pay_tp", "0");
			bundle.putString("proc_tp", "00");
			bundle.putString("proc_cd", "200000");
			bundle.putString("appid", app.getApplicationContext().getPackageName());
			bundle.putString("time_stamp",
					KmTool.getCurrentDate("yyyyMMddHHmmss"));
			intent.putExtras(bundle);
			Activity activity = (Activity) context;
			activity.startActivityForResult(intent, 1);
		} catch (Exception e) {
			Toast.makeText(app.getApplicationContext(), e.getMessage(),
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * mBizServiceInvoker is not cleared here and keeps its earlier reference.
	 */
	public void wangPosDestroy() {
		WeiposImpl.as().destroy();
	}

	/**
	 * 初始化旺pos 支付
	 * 
	 * @param callback
	 *            返回异步回调信息
	 */
	public void wangPosInit(final HttpCallback callback) {
		// onStart is sent here because pay_config's onStart forwards nothing.
		callback.onStart();
		WeiposImpl.as().init(app.getApplicationContext(),
				new Weipos.OnInitListener() {
					@Override
					public void onInitOk() {
						try {
							// The invoker opened here is what wangPosPayTo and wangPosRefund
							// require. pay_config with type "20" then hands the server's raw
							// configuration to the caller as the success.
							mBizServiceInvoker = WeiposImpl.as()
									.openBizServiceInvoker();
							EditDB db = new EditDB(app
									.getApplicationContext());
							DbDto dbDto = db.getDb();
							pay_config(
									dbDto.cid,
									KmTool
											.getTimestamp(
													dbDto.service_time,
													dbDto.pos_time)
											+ "", dbDto.sign, "20", callback);

						} catch (Exception e) {
							// Both an exception while opening and an SDK init error report the
							// same 0003 failure.
							callback.onFailure("{\"code\":\"0003\",\"msg\":\"初始化服务失败\"}");
						}
					}

					@Override
					public void onError(String message) {
						callback.onFailure("{\"code\":\"0003\",\"msg\":\"初始化服务失败\"}");
					}
				});
	}

	/**
	 * 旺pos 收银台调用,先绑定权限才能使用
	 * 
	 * @param bpid
	 *            旺pos id
	 * @param cashier_key
	 *            旺pos key
	 * @param url
	 *            异步通知
	 * @param money
	 *            金额 （分）
	 * @param third_no
	 *            商户订单号
	 * @param callback
	 */
	public void wangPosPay(String bpid, String cashier_key, String url,
			long money, String third_no, final HttpCallback callback) {
		// bpid, key and notify URL are held in fields, because wangPosPayTo runs later from
		// addPayType's answer and reads them there.
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		this.callBack = callback;
		this.Cashier_KEY = cashier_key;
		this.bpId = bpid;
		this.notify_url = url;
		addPayType(null, dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, "30", "w-token", "旺pos刷卡", money + "",
				dbDto.storename, third_no, "", "", callBack);

	}

	/**
	 * 旺pos 收银台调用,先绑定权限才能使用
	 * 
	 * @param bpid
	 *            旺pos id
	 * @param Cashier_key
	 *            旺pos key
	 * @param notify_Url
	 *            异步通知
	 * @param money
	 *            金额 （分）
	 * @param orderNo
	 *            订单id
	 */
	private void wangPosPayTo(String bpid, String Cashier_key,
			String notify_Url, String money, String orderNo,
			final HttpCallback callback) {
		// When wangPosInit has not succeeded, only a toast appears, and the callback stored by
		// wangPosPay receives nothing.
		if (null == mBizServiceInvoker) {
			Toast.makeText(app.getApplicationContext(), "初始化服务调用失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		mBizServiceInvoker.setOnResponseListener(mOnResponseListener);// 监听需订阅的服务响应,需在订阅服务前引用
		innerRequestCashier(true, bpid, Cashier_key, orderNo, money, notify_Url);

	}

	/**
	 * 旺pos 收银台退款,先绑定权限才能使用
	 * 
	 * @param bpid
	 *            旺pos id
	 * @param cashier_key
	 *            旺pos key
	 * @param orderNo
	 *            订单id
	 * @param callback
	 */
	public void wangPosRefund(String bpid, String cashier_key,
			String orderNo, final HttpCallback callback) {
		// The cashier's response reaches the callBack field, as for wangPosPay.
		this.callBack = callback;
		if (null == mBizServiceInvoker) {
			Toast.makeText(app.getApplicationContext(), "初始化服务调用失败",
					Toast.LENGTH_SHORT).show();
			return;
		}
		mBizServiceInvoker.setOnResponseListener(mOnResponseListener);// 监听需订阅的服务响应,需在订阅服务前引用
		// A refund passes no amount or notify URL, and innerRequestCashier signs it with
		// refundSign from the trade number alone.
		innerRequestCashier(false, bpid, cashier_key, orderNo, null, null);
	}

	/**
	 * 查询订单状态
	 * 
	 * @param order_no
	 *            订单id
	 * @param callback
	 */
	public void wangPosOrderQuery(String order_no, final HttpCallback callback) {
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		// Success passes the body as a string without checking its code.
		http().wangPosOrderQuery(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_no, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 旺pos 收银台调用
	 * 
	 * @param create
	 *            true 支付，false 退款
	 * @param mBpId
	 *            旺pos id
	 * @param mCashierKey
	 *            旺pos key
	 * @param tradeNo
	 *            订单id
	 * @param amount
	 *            金额（分）
	 * @param notify_Url
	 *            异步通知
	 */
	private void innerRequestCashier(boolean create, String mBpId,
			String mCashierKey, String tradeNo, String amount, String notify_Url) {
		// Requests service CASH002 with seqNo 1. Hash or encoding exceptions from CashierSign are
		// only logged, which leaves the caller without a reply.
		try {
			RequestInvoke cashierReq = new RequestInvoke();
			cashierReq.pkgName = app.getApplicationContext().getPackageName();
			cashierReq.sdCode = "CASH002";
			cashierReq.bpId = mBpId;
			cashierReq.launchType = BizServiceInvoker.LAUNCH_TYPE_DEFAULT;
			if (create) {
				cashierReq.params = CashierSign.sign(mBpId, mCashierKey, "POS", "1006", tradeNo,
						"旺pos刷卡", "", "1", amount, notify_Url);
			} else {
				cashierReq.params = CashierSign.refundSign(mBpId, mCashierKey,
						tradeNo);
			}
			cashierReq.seqNo = "1";
			// request returns at once, and the trade's answer arrives later at
			// mOnResponseListener, which was registered before this call.
			RequestResult r = mBizServiceInvoker.request(cashierReq);
			if (null != r) {
				Log.d("requestCashier", "request result:" + r.result
						+ "|launchType:" + cashierReq.launchType);
				// Only these result values show a toast; any other value, including REQ_SUCCESS,
				// passes silently.
				switch (r.result) {
				case BizServiceInvoker.REQ_NONE:
					Toast.makeText(app.getApplicationContext(), "请求未知错误！",
							Toast.LENGTH_SHORT).show();
					break;
				case BizServiceInvoker.REQ_ERR_INVAILD_PARAM:
					Toast.makeText(app.getApplicationContext(), "请求参数错误！",
							Toast.LENGTH_SHORT).show();
					break;
				case BizServiceInvoker.REQ_ERR_NO_SERVICE:
					Toast.makeText(app.getApplicationContext(), "未找到合适的服务！",
							Toast.LENGTH_SHORT).show();
					break;
				case BizServiceInvoker.REQ_ERR_NO_BP:
					Toast.makeText(app.getApplicationContext(), "未知的合作伙伴！",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服务调用的响应回调接口
	 */
	private BizServiceInvoker.OnResponseListener mOnResponseListener = new BizServiceInvoker.OnResponseListener() {
		// 服务调用的返回结果
		@Override
		public void onResponse(String sdCode, String bpId, byte[] data) {
			// The bytes are decoded with the platform default charset, UTF-8 on Android, and go to
			// whichever callBack was stored last. Any exception, such as from a null callBack, is
			// only logged.
			try {
				callBack.onSuccess(new String(data));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// 请求服务订阅的返回结果，订阅失败时提示原因
		@Override
		public void onFinishSubscribeService(boolean result, String err) {
			// A failed subscription shows the SDK's error text as a toast and does not reach
			// callBack.
			if (!result) {
				Toast.makeText(app.getApplicationContext(), err,
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 启动服务
	 */
	public void startService() {
		// Sends the stored login row to NetWService as the "db" extra. putExtra accepts a DbDto
		// only through its Serializable or Parcelable overload.
		Intent inten = new Intent(app.getApplicationContext(),
				NetWService.class);
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		inten.putExtra("db", dbDto);
		app.startService(inten);
	}

	/**
	 * 关闭服务
	 */
	public void stopService() {
		// Stops the service by component, with no extras.
		Intent inten = new Intent(app.getApplicationContext(),
				NetWService.class);
		app.stopService(inten);
	}

	/**
	 * Shared by boxOrder and boxRefund. It reads the login row and the hz row saved by pay_config,
	 * rebuilds the static Config.config, validates, then authorizes with the cashbox SDK.
	 */
	private void initData(final HttpCallback callback) {
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		final DbDto dbhzDto = db.gethzDb();
		// Empty times become "0", so the timestamp for the payment branch has numeric inputs.
		if (TextUtils.isEmpty(dbDto.service_time)) {
			dbDto.service_time = "0";
		}
		if (TextUtils.isEmpty(dbDto.pos_time)) {
			dbDto.pos_time = "0";
		}
		this.callBack = callback;
		printPreference = new PrintPreference();
		printPreference.setMerchantName(dbDto.storename); // 商户的名称 非必填
		printPreference.setOperatorNo(dbDto.cid); // 操作员号
		printPreference.setOrderTitle("银联支付");// 订单标题 非必填
		// Config.config is replaced before validation, so a failed check below still leaves the
		// new config in place for paySwipCard and repealOrder.
		Config.config = new Config(dbhzDto.appcode, printPreference);
		Config.config.setIboxMchtNo(dbhzDto.merchantno); // 商户号
		// The checks run in the order cid, appcode, merchantno, and the first empty value is
		// reported as code 0002.
		if (TextUtils.isEmpty(dbDto.cid)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"cid不能为空\"}");
			return;
		}
		if (TextUtils.isEmpty(dbhzDto.appcode)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"AppCode不能为空\"}");
			return;
		}
		if (TextUtils.isEmpty(dbhzDto.merchantno)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"商户号不能为空\"}");
			return;
		}
		try {
			CashboxProxy.getInstance(app.getApplicationContext()).initAppInfo(
					Config.config, new IAuthCallback() {

						@Override
						public void onAuthSuccess() {
							// payTyte 1 pays, using the pay_config notify URL and MD5 key. Any
							// other value cancels, with the amount and both trade numbers stored
							// by boxRefund.
							if (payTyte == 1) {
								addPayType(
										null,
										dbDto.cid,
										KmTool.getTimestamp(dbDto.service_time,
												dbDto.pos_time)
												+ "",
										dbDto.sign,
										"21",
										"box-token",
										"银联刷卡",
										money + "",
										dbDto.storename,
										third_no,
										dbhzDto.notify_url,
										dbhzDto.md5key,
										callBack);
							} else {
								repealOrder(money + "", xdd_TradeNo,
										box_TradeNo);
							}
						}

						@Override
						public void onAuthFail(ErrorMsg msg) {
							// Authorization failure reports 0001 with the SDK error code as msg,
							// whereas initAppInfo uses 0004 for the same case.
							callBack.onFailure("{\"code\":\"0001\",\"msg\":\""
									+ msg.getErrorCode() + "\"}");
						}
					});
		} catch (ConfigErrorException e) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"验证签名失败"
					+ e.getMessage() + "\"}");
			e.printStackTrace();
		}
	}

	/**
	 * 绑定支付处理
	 * 
	 * @param callback
	 */
	public void initAppInfo(final HttpCallback callback) {
		// Same setup and checks as initData, but a successful authorization only reports 0000
		// instead of starting a trade. A config exception is 0003 here and 0002 in initData.
		EditDB db = new EditDB(app.getApplicationContext());
		final DbDto dbDto = db.getDb();
		final DbDto dbhzDto = db.gethzDb();
		if (TextUtils.isEmpty(dbDto.service_time)) {
			dbDto.service_time = "0";
		}
		if (TextUtils.isEmpty(dbDto.pos_time)) {
			dbDto.pos_time = "0";
		}
		this.callBack = callback;
		printPreference = new PrintPreference();
		printPreference.setMerchantName(dbDto.storename); // 商户的名称 非必填
		printPreference.setOperatorNo(dbDto.cid); // 操作员号
		printPreference.setOrderTitle("银联支付");// 订单标题 非必填
		Config.config = new Config(dbhzDto.appcode, printPreference);
		Config.config.setIboxMchtNo(dbhzDto.merchantno); // 商户号
		if (TextUtils.isEmpty(dbDto.cid)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"cid不能为空\"}");
			return;
		}
		if (TextUtils.isEmpty(dbhzDto.appcode)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"AppCode不能为空\"}");
			return;
		}
		if (TextUtils.isEmpty(dbhzDto.merchantno)) {
			callBack.onFailure("{\"code\":\"0002\",\"msg\":\"商户号不能为空\"}");
			return;
		}
		try {
			CashboxProxy.getInstance(app.getApplicationContext()).initAppInfo(
					Config.config, new IAuthCallback() {

						@Override
						public void onAuthSuccess() {
							callBack.onSuccess("{\"code\":\"0000\",\"msg\":\"验证签名成功\"}");
						}

						@Override
						public void onAuthFail(ErrorMsg msg) {
							callBack.onFailure("{\"code\":\"0004\",\"msg\":\""
									+ msg.getErrorCode() + "\"}");
						}
					});
		} catch (ConfigErrorException e) {
			callBack.onFailure("{\"code\":\"0003\",\"msg\":\"验证签名失败"
					+ e.getMessage() + "\"}");
			e.printStackTrace();
		}
	}

	/**
	 * 查询订单支付状态
	 * 
	 * @param order_no
	 *            订单号
	 * @param callback
	 *            返回异步回调信息
	 */
	public void orderQuery(String order_no, final HttpCallback callback) {
		// Success passes the original response object to the callback, not its string form.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().check_pay_status(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_no, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						addPayOrderDto dto = null;
						try {
							dto = JSON.parseObject(o.toString(),
									addPayOrderDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						// Codes map as in addPay: "0" succeeds, "2" and "3" become 0001, and other
						// codes echo code and msg.
						if ("0".equals(dto.code)) {
							callback.onSuccess(o);
						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure("{\"code\":\"" + dto.code
									+ "\",\"msg\":\"" + dto.msg + "\"}");
						}
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});

	}

	/**
	 * 保留字段接口
	 * 
	 * @param pay_type
	 *            支付方式
	 * @param scan_code
	 *            其他刷卡必填的字段（例如 微信，支付宝 付款码）
	 * @param subject
	 *            订单标题
	 * @param money
	 *            金额（分）
	 * @param third_no
	 *            商户订单号(请确保其唯一性)
	 * @param callback
	 *            返回异步回调信息
	 */
	public void addPay(String pay_type, String scan_code, String subject,
			String money, String third_no, final HttpCallback callback) {
		// Creates a server order as addPayType does, but only reports it, and no terminal is
		// started.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().addpay(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, pay_type, scan_code, subject, money,
				KmTool.getIMEI(app.getApplicationContext()), third_no,
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						addPayOrderDto dto = null;
						try {
							dto = JSON.parseObject(o.toString(),
									addPayOrderDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						if ("0".equals(dto.code)) {
							callback.onSuccess(o);
						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure("{\"code\":\"" + dto.code
									+ "\",\"msg\":\"" + dto.msg + "\"}");
						}
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 下单后按支付方式发起支付：'32' 商米，'31' 星pos，'30' 旺pos，其余为刷卡
	 * 
	 * @param appid
	 *            cid
	 * @param timestamp
	 *            时间戳
	 * @param secret
	 *            签名
	 * @param pay_type
	 *            付款方式
	 * @param token
	 *            其他刷卡必填的字段
	 * @param subject
	 *            订单标题
	 * @param money
	 *            金额（分）
	 * @param third_no
	 *            商户订单号(请确保其唯一性)
	 * @param callback
	 *            返回异步回调信息
	 */
	public void addPayType(final Context context, String appid,
			String timestamp, String secret, final String pay_type, String token,
			String subject, final String money, final String storename,
			final String third_no, final String notify_Url,
			final String MD5key, final HttpCallback callback) {
		// Creates the server order first, then starts the device payment with the server's
		// dto.order_no rather than the caller's third_no. The else branch, onStart and the trade's
		// answers use the callBack field, set here from the callback parameter, which the other
		// paths use, so all reach the same caller.
		this.callBack = callback;
		http().addpay(appid, timestamp, secret, pay_type, token, subject,
				money, KmTool.getIMEI(app.getApplicationContext()), third_no,
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						addPayOrderDto dto = null;
						try {
							dto = JSON.parseObject(o.toString(),
									addPayOrderDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						if ("0".equals(dto.code)) {
							// "32" uses paymentType 0 and the stored isPrintTicket. "30" reads
							// bpId, Cashier_KEY and notify_url from fields set by wangPosPay. Any
							// other code, including the "21" from initData, goes to paySwipCard
							// with this call's notify_Url and MD5key.
							if (pay_type.equals("32")) {
								smPayTo(money, 0, dto.order_no, isPrintTicket);
							} else if (pay_type.equals("31")) {
								newLandPayTo(context, money, dto.order_no);
							} else if (pay_type.equals("30")) {
								wangPosPayTo(bpId, Cashier_KEY, notify_url,
										money, dto.order_no, callBack);
							} else {
								paySwipCard(dto.order_no, money, notify_Url,
										MD5key);
							}

						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callBack.onFailure("{\"code\":\"" + dto.code
									+ "\",\"msg\":\"" + dto.msg + "\"}");
						}
					}

					@Override
					public void onStart() {
						// onStart goes to the field, which this method has just set from callback.
						callBack.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 发起刷卡支付交易
	 * 
	 * @param mTradeNo
	 *            订单号
	 * @param mTotalAmount
	 *            总支付金额
	 */
	private void paySwipCard(String mTradeNo, String mTotalAmount,
			String mCallbackUrl, String mMD5Key) {
		try {
			// The current time in milliseconds is the transactionId, and it is both signed in the
			// map and passed to startTrading.
			String transactionId = System.currentTimeMillis() + "";
			ParcelableMap additionalMap = new ParcelableMap();
			additionalMap.put("transactionId", transactionId);// mandatory
			additionalMap.put("resv", "card");// mandatory
			additionalMap.put("orderTime", KmTool.getNowDateTime());// mandatory
			additionalMap.put("callbackUrl", mCallbackUrl);// mandatory
			// The sign is computed before printOrder is added, so printOrder is sent with the
			// trade but is not part of the sign input.
			String sign = CryptUtil.getDefaultSign(Config.config, mTotalAmount,
					mTradeNo, null, mMD5Key, additionalMap.getMap());
			/* 可以自由的添加一些参数 */
			additionalMap.put("printOrder", mTradeNo);
			CashboxProxy.getInstance(app.getApplicationContext())
					.startTrading(PayType.TYPE_CARD, mTotalAmount, mTradeNo,
							transactionId, SignType.TYPE_MD5, sign,
							additionalMap, new ITradeCallback() {
								@Override
								public void onTradeSuccess(ParcelableMap map) {
									Log.d("TAG", "交易成功");
									for (String key : map.getMap().keySet()) {
										Log.d("TAG", key + ":" + map.get(key));
									}
									// Each value follows a space inside its quotes. Example:
									// cbTradeNo A1 gives "tradeNo":" A1".
									callBack.onSuccess("{\"code\":\"0000\",\"tradeNo\":\" "
											+ map.get("cbTradeNo")
											+ "\""
											+ ",\"outTradeNo\":\" "
											+ map.get("outTradeNo")
											+ "\""
											+ ",\"CARD_NO\":\" "
											+ map.get("card_no")
											+ "\"" + ",\"msg\":\"交易成功\"}");
								}

								@Override
								public void onTradeSuccessWithSign(
										ParcelableMap map,
										ParcelableBitmap signBitmap) {
									// A success with the customer's signature answers as a plain success.
									Log.e("&&&&&", "onTradeSuccessWithSign");
									onTradeSuccess(map);
								}

								@Override
								public void onTradeFail(ErrorMsg msg) {
									callBack.onFailure("{\"code\":\""
											+ msg.getErrorCode() + "\""
											+ ",\"msg\":\"" + msg.getErrorMsg()
											+ "\"}");
								}
							});
		} catch (ConfigErrorException e) {

			// A ConfigErrorException is only logged, and callBack gets no answer from this path.
			e.printStackTrace();
		}
	}

	/**
	 * 退款接口 撤销订单退款
	 * 
	 * @param transAmount
	 *            退款金额
	 * @param OutTradeNo
	 *            名店退款订单号
	 * @param mCbTradeNo
	 *            通收宝交易订单号
	 */
	private void repealOrder(String transAmount, String OutTradeNo,
			String mCbTradeNo) {
		// This signs with the stored key (hz table), as the payment path does with dbhzDto.md5key,
		// so a refund after a restart needs no pay_config first.
		ParcelableMap additionalMap = new ParcelableMap();
		// The current time is the transactionId, signed together with the amount and both trade
		// numbers.
		String transactionId = System.currentTimeMillis() + "";
		additionalMap.put("transactionId", transactionId);
		String sign = CryptUtil.getDefaultSign(Config.config, transAmount,
				OutTradeNo, mCbTradeNo,
				new EditDB(app.getApplicationContext()).gethzDb().md5key,
				additionalMap.getMap());
		try {
			CashboxProxy.getInstance(app.getApplicationContext())
					.cancelTrading(transAmount, transactionId, sign,
							SignType.TYPE_MD5,
							new TradingNo(OutTradeNo, mCbTradeNo),
							additionalMap, new ITradeCallback() {
								@Override
								public void onTradeSuccess(ParcelableMap map) {
									Log.d("TAG", map.get("outTradeNo"));
									// Uses the same reply layout as a payment success, with a
									// refund message instead.
									callBack.onSuccess("{\"code\":\"0000\",\"tradeNo\":\" "
											+ map.get("cbTradeNo")
											+ "\""
											+ ",\"outTradeNo\":\" "
											+ map.get("outTradeNo")
											+ "\""
											+ ",\"CARD_NO\":\" "
											+ map.get("card_no")
											+ "\"" + ",\"msg\":\"退款成功\"}");
								}

								@Override
								public void onTradeSuccessWithSign(
										ParcelableMap map,
										ParcelableBitmap signBitmap) {
									onTradeSuccess(map);
								}

								@Override
								public void onTradeFail(ErrorMsg msg) {
									callBack.onFailure("{\"code\":\""
											+ msg.getErrorCode() + "\""
											+ ",\"msg\":\"" + msg.getErrorMsg()
											+ "\"}");

								}
							});

		} catch (ConfigErrorException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 退款接口
	 * 
	 * @param xdd_TradeNo
	 *            名店退款订单号
	 * @param box_TradeNo
	 *            通收宝交易订单号
	 * @param money
	 *            退款金额
	 */
	public void boxRefund(String xdd_TradeNo, String box_TradeNo, long money,
			final HttpCallback callback) {
		// The fields carry the refund to initData, and payTyte 2 routes its authorization success
		// to repealOrder. money is in cents and becomes the transAmount string there.
		this.money = money;
		this.xdd_TradeNo = xdd_TradeNo;
		this.box_TradeNo = box_TradeNo;
		this.callBack = callback;
		payTyte = 2;
		initData(callBack);
	}

	/**
	 * 保留字段接口,收银台调用
	 * 
	 * @param appid
	 *            cid
	 * @param timestamp
	 *            时间戳
	 * @param secret
	 *            签名
	 * @param type
	 *            方式类型，"20" 为旺pos
	 * @param callback
	 *            返回异步回调信息
	 */
	public void pay_config(String appid, String timestamp, String secret,
			final String type, final HttpCallback callback) {
		// Type "20" (from wangPosInit) sends the raw body to the caller. Any other type, such as
		// "11" from shop_init, caches the cashbox settings in fields and the hz table and sends no
		// success.
		http().OrderPayConfig(appid, timestamp, secret, type,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						CrshBoxDto box = null;
						try {
							box = JSON.parseObject(o.toString(),
									CrshBoxDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						if (box.code.equals("0")) {
							// Code "0" with null data calls neither onSuccess nor onFailure.
							if (null != box.data) {
								if ("20".equals(type)) {
									callback.onSuccess(o);
								} else {
									notify_url = box.data.notify_url;
									MD5key = box.data.MD5key;
									merchantNo = box.data.merchantNo;
									mAppCode = box.data.appCode;
									EditDB db = new EditDB(app
											.getApplicationContext());
									int hzcount = db.gethzDbCount();
									// A count above zero updates the hz row, otherwise one is
									// added, and initData and repealOrder read the row back.
									if (hzcount > 0) {
										db.UpdatehzDB(notify_url, MD5key,
												merchantNo, mAppCode);
									} else {
										db.addhzDB(notify_url, MD5key,
												merchantNo, mAppCode);
									}
								}
							}
						} else if ("3".equals(box.code)
								|| "2".equals(box.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure("{\"code\":\"" + box.code
									+ "\",\"msg\":\"" + box.msg + "\"}");
						}
					}

					// onStart is not forwarded, so a caller such as wangPosInit sends its own.
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取UDP连接地址
	 * 
	 * @param appid
	 * @param timestamp
	 * @param secret
	 * @param callback
	 */
	public void getUdpAddress(String appid, String timestamp, String secret,
			final HttpCallback callback) {
		// On code "0" with data, the returned address replaces socketIP in ACache. Success is not
		// reported to the callback, while onStart and failures are.
		http().getUdpAddress(appid, timestamp, secret,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						PeiSongDto data = null;
						try {
							data = JSON.parseObject(o.toString(),
									PeiSongDto.class);
						} catch (Exception e) {
							callback.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						if (data.code.equals("0")) {
							if (null != data.data) {
								ACache.get(app).put("socketIP", data.data);
							}
						} else if ("3".equals(data.code)
								|| "2".equals(data.code)) {
							callback.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callback.onFailure("{\"code\":\"" + data.code
									+ "\",\"msg\":\"" + data.msg + "\"}");
						}
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取第三方流水订单状态
	 * 
	 * @param order_no
	 * @param callBack
	 */
	public void check_thirdNo_status(String order_no, final HttpCallback callBack) {
		// The callBack parameter shadows the field of the same name, so the answers go to this
		// call's callback. Any code other than "0", "2" or "3" returns the raw body as the
		// failure, and onStart is not forwarded.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().check_third_status(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_no, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						PayOrderDto dto = null;
						try {
							dto = JSON.parseObject(o.toString(),
									PayOrderDto.class);
						} catch (Exception e) {
							callBack.onFailure("{\"code\":\"0002\",\"msg\":\"数据解析异常\"}");
							return;
						}
						if ("0".equals(dto.code)) {
							callBack.onSuccess(o.toString());
						} else if ("3".equals(dto.code)
								|| "2".equals(dto.code)) {
							callBack.onFailure("{\"code\":\"0001\",\"msg\":\"校验失败\"}");
						} else {
							callBack.onFailure(o.toString());
						}
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Object o) {
						callBack.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取菜品分类列表
	 * 
	 * @param callback
	 */
	public void food_category_list(final HttpCallback callback) {
		// Handles the response like the catalog, order and member calls below. It reads the stored
		// login and signs with cid, derived timestamp and sign plus the IMEI. Any HTTP success
		// returns the body as a string without checking its code, and transport failures become
		// 0002.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().food_category_list(dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 商品列表接口
	 * 
	 * @param typeid
	 *            分类Id
	 * @param name
	 *            名称
	 * @param page_no
	 *            页码
	 * @param page_size
	 *            页面容量
	 * @param soldout
	 * @param callback
	 */
	public void wmFoodList(String typeid, String name, String page_no,
			String page_size, String soldout, final HttpCallback callback) {
		// All filters and paging values are passed as strings unchanged, and this layer neither
		// checks nor defaults them.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wmFoodList(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, typeid, name, page_no, page_size, soldout,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 沽清菜品 注：此操作强影响餐厅的正常运营，操作前请确认该菜品确实无法正常销售
	 * 
	 * @param foodcode
	 *            外卖商户代码
	 * @param foodid
	 *            外卖平台菜品ID
	 */
	public void wmFoodFull(String foodcode, String foodid,
			final HttpCallback callback) {
		// foodcode and foodid go to the server as given. onSuccess does not confirm the change, so
		// the caller reads the code in the body.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wmFoodFull(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, foodcode, foodid,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 估清菜品 注：此操作强影响餐厅的正常运营，操作前请确认该菜品确实无法正常销售
	 * 
	 * @param foodcode
	 *            外卖商户代码
	 * @param foodid
	 *            外卖平台菜品ID
	 */
	public void wmFoodSoldOut(String foodcode, String foodid,
			final HttpCallback callback) {
		// Takes the same parameters and response handling as wmFoodFull but calls a different
		// client method.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wmFoodSoldOut(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, foodcode, foodid,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 订单查询
	 * 
	 * @param wmtype
	 *            平台类型
	 * @param pay
	 *            支付方式
	 * @param ship
	 *            配送方式
	 * @param st_date
	 *            时间范围（开始）
	 * @param ed_date
	 *            时间范围（结束）
	 * @param status
	 *            订单状态
	 * @param page_no
	 *            页码
	 * @param page_size
	 *            页面容量
	 * @param mobile
	 * @param wm_code
	 * @param order_no
	 * @param callback
	 */
	public void wm_list_search(String wmtype, String pay, String ship,
			String st_date, String ed_date, String status, String page_no,
			String page_size, String mobile, String wm_code, String order_no, final HttpCallback callback) {
		// The eleven filters are sent in this order before the IMEI, and empty strings pass
		// through as they are.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wm_list_search(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, wmtype, pay, ship, st_date, ed_date, status,
				page_no, page_size,mobile,wm_code,order_no,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 处理订单
	 * 
	 * @param order_id
	 *            订单Id
	 * @param status
	 *            订单状态
	 * @param reason
	 *            拒绝接单的原因，可为空
	 * @param callback
	 */
	public void wm_order_op(String order_id, String status, String reason,
			final HttpCallback callback) {
		// status and reason are sent unchanged, and no status value is checked here.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wm_order_op(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_id, status, reason,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 查看外卖详单
	 * 
	 * @param order_id
	 *            订单Id
	 * @param callback
	 */
	public void wm_order_view(String order_id, final HttpCallback callback) {
		// Looks up by the internal order id, whereas wm_order_view2 and order_view_ext take the
		// external id with wm_code.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wm_order_view(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_id, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取当前登录托管分组合计项
	 * 
	 * @param callback
	 */
	public void wm_group_total(final HttpCallback callback) {
		// Sends only the signed login fields and the IMEI.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wm_group_total(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 上传数据
	 * 
	 * @param type
	 * @param json
	 * @param callback
	 */
	public void upload(String type, String json, final HttpCallback callback) {
		// The IMEI comes before type and json in this argument order, which has to match
		// MyHttpCilent.upload.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().upload(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()), type,
				json, new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * image and ext are passed as strings, and this layer neither reads nor encodes a file.
	 */
	public void upfile(String image, String ext, final HttpCallback callback) {
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().upfile(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()), image,
				ext, new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/***
	 * 聚合订单统计
	 * 
	 * @param st_date
	 * @param ed_date
	 * @param callback
	 */
	public void order_count(String st_date, String ed_date,
			final HttpCallback callback) {
		// The date range follows the IMEI, and the strings are not parsed here.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().order_count(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()), st_date,
				ed_date, new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 删除菜品
	 * 
	 * @param foodcode
	 * @param callback
	 */
	public void food_delete(String foodcode, final HttpCallback callback) {
		// foodcode follows the IMEI in the argument list.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().food_delete(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()),
				foodcode, new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取外卖详单
	 * 
	 * @param ext_order_id
	 *            订单外部号
	 * @param wm_code
	 *            外卖商家对应门店编号
	 * @param callback
	 */
	public void wm_order_view2(String ext_order_id, String wm_code,
			final HttpCallback callback) {
		// Calls wmOrderViewNotice rather than order_view_ext, though both take the external id and
		// wm_code.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wmOrderViewNotice(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, ext_order_id, wm_code,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 订单详情
	 * 
	 * @param ext_order_id
	 *            外部订单号
	 * @param wm_code
	 *            外卖商家对应门店编号
	 * @param callback
	 */
	public void order_view_ext(String ext_order_id, String wm_code,
			final HttpCallback callback) {
		// Takes the same inputs as wm_order_view2 but calls a different client method.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().order_view_ext(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, ext_order_id, wm_code,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 申请退款
	 * 
	 * @param order_id
	 * @param type
	 * @param reason
	 * @param callback
	 */
	public void wmOrderRefund(String order_id, String type, String reason,
			final HttpCallback callback) {
		// order_id, type and reason are forwarded unchanged before the IMEI.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().wmOrderRefund(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, order_id, type, reason,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 获取本地绑定的商品
	 * 
	 * @param wmCode
	 *            外卖商家代码
	 * @param callback
	 */
	public void food_load_local(String wmCode, final HttpCallback callback) {
		// wmCode is sent before the IMEI, and the body comes back unparsed.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().food_load_local(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, wmCode, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 外卖商品绑定
	 * 
	 * @param json   json字符串
	 * @param callback
	 */
	public void food_code_bind(String json, final HttpCallback callback) {
		// json is sent as one string and is neither validated nor parsed here.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().food_code_bind(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, json, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 订单详情-按日
	 * 
	 * @param date  交易日期
	 * @param day_seq 购买日序号
	 * @param wm_code 品台编号
	 */
	public void order_view_seg(String date, String day_seq, String wm_code,
			final HttpCallback callback) {
		// date, day_seq and wm_code are forwarded as strings, with no date format check.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().order_view_seg(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, date, day_seq, wm_code,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 营业状态操作
	 * 
	 * @param wmCode  外卖商家代码
	 * @param status  营业状态
	 */
	public void store_status_op(String wmCode, String status,
			final HttpCallback callback) {
		// status is forwarded unchanged, and no value is checked here.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().store_status_op(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, wmCode, status,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 订单列表-排除指定id
	 * 
	 * @param ids 逗号分隔的订单id
	 */
	public void order_list_without(String ids, final HttpCallback callback) {
		// ids is forwarded as a single comma-separated string.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().order_list_without(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, ids, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 会员总计项
	 */
	public void card_order_total(final HttpCallback callback) {
		// Sends only the signed login fields and the IMEI.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().card_order_total(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 会员卡消费
	 * 
	 * @param sn
	 *            会员卡号
	 * @param type
	 *            会员卡类型
	 * @param count
	 *            消费数量
	 */
	public void card_consume(String sn, String type, String count,
			final HttpCallback callback) {
		// count is a string, and no quantity check happens here.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().card_consume(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, sn, type, count,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 会员卡查询
	 * 
	 * @param sn
	 *            会员卡号或会员手机号
	 * @param type
	 *            查询类型
	 */
	public void card_query(String sn, String type, final HttpCallback callback) {
		// sn and type are forwarded as given, so the meaning of sn depends on type.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().card_query(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, sn, type, KmTool.getIMEI(app.getApplicationContext()),
				new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 会员列表
	 * 
	 * @param page_no
	 *            页码
	 * @param page_size
	 *            页面容量
	 * @param worker
	 *            营业员
	 * @param st_date
	 *            时间范围（开始）
	 * @param ed_date
	 *            时间范围（结束）
	 * @param coupon_type
	 *            优惠券类型
	 * @param coupon_code
	 *            优惠券码
	 */
	public void card_list(String page_no, String page_size, String worker,
			String st_date, String ed_date, String coupon_type,
			String coupon_code, final HttpCallback callback) {
		// The seven filters go out in this order before the IMEI, unchanged.
		EditDB db = new EditDB(app.getApplicationContext());
		DbDto dbDto = db.getDb();
		http().card_list(
				dbDto.cid,
				KmTool.getTimestamp(dbDto.service_time, dbDto.pos_time) + "",
				dbDto.sign, page_no, page_size, worker, st_date, ed_date,
				coupon_type, coupon_code,
				KmTool.getIMEI(app.getApplicationContext()), new HttpCallback() {

					@Override
					public void onSuccess(Object o) {
						callback.onSuccess(o.toString());
					}

					@Override
					public void onStart() {
						callback.onStart();
					}

					@Override
					public void onFailure(Object o) {
						callback.onFailure("{\"code\":\"0002\",\"msg\":\""
								+ o + "\"}");
					}
				});
	}

	/**
	 * 检测当前心跳状态
	 */
	public String heartStatus(){
		// Returns the cached socketStatus, which shop_init sets to "0" after a successful login.
		return ACache.get(app).getAsString("socketStatus");
		
	}

}
