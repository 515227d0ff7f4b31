package com.cydetia.mobile.android.framework.service;

import android.content.Context;

import com.cydetia.android.base.util.JSONUtil;
import com.cydetia.mobile.android.base.BaseConfiguration;
import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.provider.BaseHttpProvider;
import com.cydetia.mobile.esn.model.common.MBasicTransInfo;
import com.cydetia.view.htcd.R;

/**
 * Gives the framework's own services.
 */
public class BaseServiceFactory {

	/**
	 * Each call makes a new service; nothing is cached.
	 */
	public static SynchService getSynchService(Context context) {
		return new SynchService(context);
	}

	/**
	 * Talks with the server about the session itself.
	 */
	public static class SynchService extends BaseService {

		public SynchService(Context context) {
			super(context);
		}

		/**
		 * Fetches the server's basic information (a GET of the fw_basic_info_path), which also
		 * opens a new session after the old one was dropped.
		 */
		public void basic(DataCallbackHandler<Void, Void, MBasicTransInfo> callback) {
			new MAsyncTask<Void, Void, MBasicTransInfo>(callback) {
				@Override
				protected MBasicTransInfo doBackground(Void... params) {
					// A new provider for each call, so no state is shared between calls. The
					// parsed result goes to callback.
					return new SynchProvider(mContext).basic();
				}
			}.execute();
		}
	}

	private static class SynchProvider extends BaseHttpProvider {

		SynchProvider(Context context) {
			super(context);
		}

		MBasicTransInfo basic() {
			// No query parameters; the path comes from the fw_basic_info_path resource.
			String json = requestGet(BaseConfiguration.getUrl(mContext, R.string.fw_basic_info_path), null);
			return JSONUtil.parseJSON(json, MBasicTransInfo.class);
		}
	}
}
