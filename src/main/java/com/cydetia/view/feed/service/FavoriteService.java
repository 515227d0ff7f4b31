/*
 * add and cancel differ only in the path resource they pass to the shared favorite helper. The
 * helper captures that path with the object's IDs in an MAsyncTask, whose doBackground asks the
 * provider to call the path and returns the resulting count to the callback.
 */
package com.cydetia.view.feed.service;

import android.content.Context;

import com.cydetia.mobile.android.framework.handler.DataCallbackHandler;
import com.cydetia.mobile.android.framework.handler.MAsyncTask;
import com.cydetia.mobile.android.framework.service.BaseService;
import com.cydetia.view.feed.provider.impl.FeedProviderHttpImpl;
import com.cydetia.view.htcd.R;

/**
 * Favourites on the server: adding or cancelling one hands the callback the object's new
 * favourite count.
 */
public class FavoriteService extends BaseService {

	private final FeedProviderHttpImpl provider;

	public FavoriteService(Context context) {
		super(context);
		provider = new FeedProviderHttpImpl(context);
	}

	/** objType "1" is a feed. */
	public void add(String objID, String objType, String communityID, DataCallbackHandler<Void, Void, Integer> callback) {
		favorite(R.string.favorite_add_path, objID, objType, communityID, callback);
	}

	public void cancel(String objID, String objType, String communityID, DataCallbackHandler<Void, Void, Integer> callback) {
		favorite(R.string.favorite_cancel_path, objID, objType, communityID, callback);
	}

	/**
	 * pathRes is a string resource ID naming the server path. One provider method serves both
	 * actions, so the only thing that tells them apart is the path resource.
	 */
	private void favorite(final int pathRes, final String objID, final String objType, final String communityID,
			DataCallbackHandler<Void, Void, Integer> callback) {
		new MAsyncTask<Void, Void, Integer>(callback) {
			@Override
			protected Integer doBackground(Void... params) {
				return provider.favorite(pathRes, objID, objType, communityID);
			}
		}.execute();
	}
}
