/*
 * Disk cache of response text with expiry for each entry. get returns one shared instance per
 * cache directory. put writes a file named after the key's hash, holding the deadline, the key and
 * the value on separate lines. getAsString reads the file back, checks the key and the deadline,
 * and deletes stale files. Both methods are synchronized on the instance.
 */
package com.belmedor.zhengzhouxing.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口报文的磁盘缓存：每个键一个文件，依次存到期时间、键和内容。
 */
public class ACache {
	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		// Keyed by absolute path, so every caller with the same app cache dir shares one instance
		// and therefore one lock.
		ACache cache = mInstanceMap.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			mInstanceMap.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	/**
	 * 保存内容，saveTime 秒后过期
	 */
	public synchronized void put(String key, String value, int saveTime) {
		mCacheDir.mkdirs();
		// Deadline in epoch millis. 1000L keeps the multiply in long, e.g. saveTime 3600 gives now
		// + 3,600,000.
		long deadline = System.currentTimeMillis() + saveTime * 1000L;
		try {
			FileOutputStream out = new FileOutputStream(newFile(key));
			try {
				out.write((deadline + "\n" + key + "\n" + value).getBytes(UTF_8));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 没有或已过期时返回 null，过期的文件被删除
	 */
	public synchronized String getAsString(String key) {
		File file = newFile(key);
		if (!file.exists()) {
			return null;
		}
		try {
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			try {
				in.readFully(data);
			} finally {
				in.close();
			}
			// A limit of 3 splits only at the first two newlines, so a value containing newlines
			// stays whole in parts[2].
			String[] parts = new String(data, UTF_8).split("\n", 3);
			// Different keys can share a hash-named file, so the stored key is compared. A
			// mismatched or malformed file returns null and is kept; only an expired file with a
			// matching key is deleted.
			if (parts.length == 3 && parts[1].equals(key)) {
				if (System.currentTimeMillis() < Long.parseLong(parts[0])) {
					return parts[2];
				}
				file.delete();
			}
		} catch (IOException | NumberFormatException e) {
			e.printStackTrace();
		}
		return null;
	}

	private File newFile(String key) {
		// The file is named by String.hashCode, so two keys with equal hashes overwrite each
		// other's entry.
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}
}
