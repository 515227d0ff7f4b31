/*
 * These tests check JSONUtil.parseJSON. A TypeToken type keeps the nested generic element type
 * when a wrapper is parsed. Empty or null text yields null. Text that is not JSON raises an
 * unchecked AppException with code e1002.
 */
package com.cydetia.android.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.cydetia.android.base.exception.AppException;
import com.cydetia.android.base.exception.ErrorCode;
import com.cydetia.mobile.android.framework.model.oauth.AccessToken;
import com.cydetia.mobile.esn.model.common.MReturnData;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.List;

public class JSONUtilTest {

	@Test
	public void parsesGenericReturnDataThroughTypeToken() {
		// The anonymous TypeToken subclass captures the full generic type
		// MReturnData<List<AccessToken>> for the parser to follow.
		MReturnData<List<AccessToken>> data = JSONUtil.parseJSON(
				"{\"success\":true,\"content\":[{\"access_token\":\"t1\",\"expires_in\":3600}],\"failType\":-2,\"message\":\"ok\"}",
				new TypeToken<MReturnData<List<AccessToken>>>() {
				}.getType());

		assertTrue(data.isSuccess());
		assertEquals(-2, data.getFailType());
		// the element type is kept: a real AccessToken, not a map
		AccessToken token = data.getContent().get(0);
		assertEquals("t1", token.getAccess_token());
		// expires_in reads back as a Long, so the JSON number 3600 is compared with
		// Long.valueOf(3600) rather than an int.
		assertEquals(Long.valueOf(3600), token.getExpires_in());
	}

	@Test
	public void emptyTextIsNullAndBadTextAnUncheckedAppException() {
		assertNull(JSONUtil.parseJSON("", MReturnData.class));
		assertNull(JSONUtil.parseJSON(null, MReturnData.class));
		try {
			JSONUtil.parseJSON("plain text, no JSON", MReturnData.class);
			// Reached only if parseJSON returns normally on non-JSON text.
			fail("no AppException");
		} catch (AppException e) {
			assertEquals(ErrorCode.e1002, e.getErrorCode());
		}
	}
}
