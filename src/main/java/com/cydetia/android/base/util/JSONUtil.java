package com.cydetia.android.base.util;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson wrapper. Null or empty text parses to null; text that is not valid JSON for the type
 * throws the unchecked {@link AppException} with {@link ErrorCode#e1002}.
 */
public class JSONUtil {

	/**
	 * One shared instance; Gson instances can be used from several threads.
	 */
	private static final Gson GSON = new Gson();

	public static <T> T parseJSON(String json, Class<T> clazz) {
		return parseJSON(json, (Type) clazz);
	}

	/** Parses into a generic type, for example {@code new TypeToken<MReturnData<String>>(){}.getType()}. */
	public static <T> T parseJSON(String json, Type type) {
		// Whitespace-only text also returns null without reaching Gson, so callers must check the
		// result for null.
		if (StringUtil.isBlank(json)) {
			return null;
		}
		try {
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			throw new AppException(ErrorCode.e1002, e);
		} catch (IllegalStateException e) {
			throw new AppException(ErrorCode.e1002, e);
		}
	}

	public static String toJSON(Object obj) {
		return GSON.toJson(obj);
	}
}
