package com.cydetia.view.contact.util;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.cydetia.view.main.util.Configuration;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP calls of the contacts area: each sends its parameters to a server path (a string
 * resource) and parses the MReturnData envelope of the answer with the type given.
 */
public class ContactHttpProvider extends BaseHttpProvider {

	public ContactHttpProvider(Context context) {
		super(context);
	}

	public <T> MReturnData<T> get(int pathRes, Map<String, Object> params, Type type) {
		return JSONUtil.parseJSON(requestGet(Configuration.getMobileUrl(mContext, pathRes), params), type);
	}

	public <T> MReturnData<T> post(int pathRes, Map<String, Object> params, Type type) {
		return JSONUtil.parseJSON(requestPost(Configuration.getMobileUrl(mContext, pathRes), params), type);
	}

	/** The parameters from name, value pairs. */
	public static Map<String, Object> params(Object... pairs) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Pairs are read two at a time. A trailing name without a value is dropped, and a repeated
		// name keeps its last value. Example: params("page", 1, "size", 20) gives {page=1,
		// size=20}. Each name must be a String, or the cast throws ClassCastException.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			map.put((String) pairs[i], pairs[i + 1]);
		}
		return map;
	}

	/** The content of an answer, or null. */
	public static <T> T content(MReturnData<T> data) {
		// isSuccess isn't checked here. A caller that needs to tell a refusal from empty content
		// reads it from the envelope.
		return data == null ? null : data.getContent();
	}
}
