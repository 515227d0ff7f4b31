package com.cydetia.android.base.util;

import java.util.UUID;

/**
 * Makes random identifiers.
 */
public class UUIDUtil {

	/** A random positive long taken from a UUID, in decimal text, for example "4839201938475610293". */
	public static String LongUUID() {
		UUID uuid = UUID.randomUUID();
		// XOR folds 128 bits into 64; the mask clears the sign bit, so the value is never
		// negative.
		long value = (uuid.getMostSignificantBits() ^ uuid.getLeastSignificantBits()) & Long.MAX_VALUE;
		return String.valueOf(value);
	}
}
