// Stand-in for Meituan Walle's com.meituan.android.walle.WalleChannelReader: reads the channel from the installed APK.
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Reads the channel that packaging wrote into the APK: a JSON value {"channel": ...} under its own
 * id in the APK Signing Block, which sits just before the zip central directory. Without such an
 * APK (as under a unit test) there is no channel.
 */
public class WalleChannelReader {

	private static final int CHANNEL_BLOCK_ID = 0x71777777;
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int EOCD_MIN_SIZE = 22;
	private static final String SIGNING_BLOCK_MAGIC = "APK Sig Block 42";

	/** The channel of the installed APK, or null when it has none or can't be read. */
	public static String getChannel(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		if (info == null || info.sourceDir == null) {
			return null;
		}
		try (RandomAccessFile apk = new RandomAccessFile(info.sourceDir, "r")) {
			String json = readChannelBlock(apk);
			return json != null ? new JSONObject(json).optString("channel", null) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** The value of the channel block as text, or null when the APK has none. */
	private static String readChannelBlock(RandomAccessFile apk) throws IOException {
		long length = apk.length();
		if (length < EOCD_MIN_SIZE) {
			return null;
		}
		// The end of central directory record: last in the file, followed only by its comment.
		int tailSize = (int) Math.min(length, EOCD_MIN_SIZE + 0xFFFF);
		ByteBuffer tail = read(apk, length - tailSize, tailSize);
		int eocd = -1;
		for (int i = tailSize - EOCD_MIN_SIZE; i >= 0; i--) {
			if (tail.getInt(i) == EOCD_SIGNATURE && (tail.getShort(i + 20) & 0xFFFF) == tailSize - EOCD_MIN_SIZE - i) {
				eocd = i;
				break;
			}
		}
		if (eocd < 0) {
			return null;
		}
		long centralDirOffset = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
		if (centralDirOffset < 32 || centralDirOffset > length) {
			return null;
		}
		// Signing block footer: its size (not counting the leading size field), then the magic.
		ByteBuffer footer = read(apk, centralDirOffset - 24, 24);
		byte[] magic = new byte[16];
		footer.position(8);
		footer.get(magic);
		long blockSize = footer.getLong(0);
		if (!SIGNING_BLOCK_MAGIC.equals(new String(magic, Charset.forName("US-ASCII"))) || blockSize < 24 || blockSize > centralDirOffset - 8) {
			return null;
		}
		long start = centralDirOffset - blockSize - 8;
		if (read(apk, start, 8).getLong(0) != blockSize) {
			return null;
		}
		// ID-value pairs: a 64-bit length, then a 32-bit id and length - 4 bytes of value.
		long pos = start + 8;
		long end = centralDirOffset - 24;
		while (pos + 12 <= end) {
			ByteBuffer pair = read(apk, pos, 12);
			long pairLength = pair.getLong(0);
			if (pairLength < 4 || pairLength > end - pos - 8) {
				return null;
			}
			if (pair.getInt(8) == CHANNEL_BLOCK_ID) {
				ByteBuffer value = read(apk, pos + 12, (int) (pairLength - 4));
				return new String(value.array(), Charset.forName("UTF-8"));
			}
			pos += 8 + pairLength;
		}
		return null;
	}

	private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
		byte[] bytes = new byte[size];
		apk.seek(offset);
		apk.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}
}
