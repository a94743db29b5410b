/*
 * Static helpers whose only shared state is the one wake lock, guarded by the class lock in
 * acquireWakeLock and releaseWakeLock. Both sign helpers end in getMD5Str. The date helpers format
 * the device clock in the default time zone.
 */
package com.jalsafen.plugin.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jalsafen.pay.HeartService;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Helpers shared by the payment calls and the push services: the server clock, the device id,
 * request signs, network and wake lock state.
 */
public class KmTool {

	/**
	 * Set while the push services hold the lock and null otherwise, so acquiring twice keeps a
	 * single lock.
	 */
	private static PowerManager.WakeLock wakeLock;

	/**
	 * The server clock now, in milliseconds: the server time at login plus the time the device
	 * clock has moved since (pos_time). An empty or null value is read as 0.
	 */
	public static long getTimestamp(String service_time, String pos_time) {
		long service = TextUtils.isEmpty(service_time) ? 0 : Long.parseLong(service_time);
		long pos = TextUtils.isEmpty(pos_time) ? 0 : Long.parseLong(pos_time);
		// Example: a login at server time 5000, when the device clock read 3000, gives 5500 at
		// device time 3500. Non-numeric text throws NumberFormatException.
		return service + (System.currentTimeMillis() - pos);
	}

	/**
	 * The device id where the app may read it, else Settings.Secure.ANDROID_ID.
	 */
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without the phone-state permission this throws, and without telephony the manager
			// can be null; both cases fall through to ANDROID_ID.
			id = tm.getDeviceId();
		} catch (Exception e) {
			// no permission or no telephony
		}
		if (TextUtils.isEmpty(id)) {
			try {
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Null when both sources fail.
		return id;
	}

	/**
	 * MD5 of the parameters sorted by name as k=v joined by &amp;, followed by &amp;key=secret. Null and
	 * empty values are left out, as a form post leaves them out.
	 */
	public static String getSign(String secret, Map<String, Object> map) {
		StringBuilder sb = new StringBuilder();
		// The TreeMap copy sorts by key without changing the caller's map. Example: {b=2, a=1,
		// c=""} with secret s signs a=1&b=2&key=s.
		for (Map.Entry<String, Object> e : new TreeMap<String, Object>(map).entrySet()) {
			String v = e.getValue() == null ? "" : String.valueOf(e.getValue());
			if (!TextUtils.isEmpty(v)) {
				sb.append(e.getKey()).append('=').append(v).append('&');
			}
		}
		sb.append("key=").append(secret);
		return getMD5Str(sb.toString());
	}

	/**
	 * Lower-case hex MD5 of the text's UTF-8 bytes.
	 */
	public static String getMD5Str(String text) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				// Masking with 0xff keeps negative bytes positive, so every byte gives two hex
				// digits (-1 becomes ff) and the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("deprecation")
	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when an activity on the device resolves the intent.
	 */
	public static boolean isIntentExisting(Intent intent, Context context) {
		// MATCH_DEFAULT_ONLY counts only activities whose filters include CATEGORY_DEFAULT.
		return !context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public static String getCurrentDate(String pattern) {
		// A new SimpleDateFormat is made per call, since the class is not thread safe; it uses the
		// default locale and time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	public static String getNowDateTime() {
		return getCurrentDate("yyyy-MM-dd HH:mm:ss");
	}

	public static String getNowDate() {
		return getCurrentDate("yyyy-MM-dd");
	}

	/**
	 * Holds one partial wake lock while the push services run.
	 */
	public static synchronized void acquireWakeLock(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xddpay:push");
			wakeLock.acquire();
		}
	}

	public static synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			// Releasing a lock that is no longer held would throw, hence the isHeld check; the
			// field is cleared either way, so the next acquire makes a new lock.
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
			wakeLock = null;
		}
	}

	/**
	 * Ends the push service (HeartService) of the signed-in app, whose package is packageName.
	 * Where isClearTask is false, it asks NetWService for the restart (com.jalsafen.pushRestart),
	 * which starts HeartService again with the stored address.
	 */
	public static void killProess(String packageName, Context context, boolean isClearTask) {
		context.stopService(new Intent(context, HeartService.class));
		if (!isClearTask) {
			// setPackage limits the broadcast to this app's own receivers.
			context.sendBroadcast(new Intent("com.jalsafen.pushRestart").setPackage(context.getPackageName()));
		}
	}
}
