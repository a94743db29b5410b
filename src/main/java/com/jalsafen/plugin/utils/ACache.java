/*
 * Every get builds a new instance over the same directory, while the static LOCK serialises reads
 * and writes across all instances. Each key names a file directly, so a key must be a valid file
 * name. Values are stored as UTF-8, and a put truncates and replaces the old file.
 */
package com.jalsafen.plugin.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * A small string cache kept as files in the app's cache dir, one file a key; the push services
 * and xddPay share it across threads.
 */
public class ACache {

	private static final Object LOCK = new Object();
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		// This runs on every get, so a cleared cache dir is recreated.
		dir.mkdirs();
	}

	public static ACache get(Context context) {
		return new ACache(new File(context.getCacheDir(), "ACache"));
	}

	public void put(String key, String value) {
		synchronized (LOCK) {
			try (FileOutputStream out = new FileOutputStream(new File(dir, key))) {
				out.write(value.getBytes("UTF-8"));
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * @return the value, or null when none is kept under the key
	 */
	public String getAsString(String key) {
		synchronized (LOCK) {
			File f = new File(dir, key);
			if (!f.exists()) {
				return null;
			}
			try (FileInputStream in = new FileInputStream(f)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				// read returns -1 at end of file; an empty file yields the empty string.
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				return out.toString("UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
