// Stand-in for the RongCloud IMKit SDK (not served by any registry): the image viewer fragment.
package io.rong.imkit.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.io.File;

/**
 * Shows the picture of an image message: the local file, else the remote image, downloaded
 * through Universal Image Loader's disk cache. Reports the local file's URI once it has one.
 */
public class PhotoFragment extends Fragment {

	/** Told where the picture's local file is, or that there is none. */
	public interface PhotoDownloadListener {
		void onDownloaded(Uri uri);

		void onDownloadError();
	}

	private ImageView mImageView;
	private Uri mShown;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mImageView = new ImageView(getActivity());
		if (mShown != null) {
			mImageView.setImageBitmap(BitmapFactory.decodeFile(mShown.getPath()));
		}
		return mImageView;
	}

	public void initPhoto(Message message, final PhotoDownloadListener listener) {
		Uri uri = null;
		if (message.getContent() instanceof ImageMessage) {
			ImageMessage image = (ImageMessage) message.getContent();
			uri = image.getLocalUri() != null ? image.getLocalUri() : image.getRemoteUri();
		}
		if (uri == null) {
			listener.onDownloadError();
		} else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
			download(uri.toString(), listener);
		} else {
			show(uri);
			listener.onDownloaded(uri);
		}
	}

	private void download(String url, final PhotoDownloadListener listener) {
		final ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			listener.onDownloadError();
			return;
		}
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
		loader.loadImage(url, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				File file = DiskCacheUtils.findInCache(imageUri, loader.getDiskCache());
				if (file == null) {
					listener.onDownloadError();
				} else {
					show(Uri.fromFile(file));
					listener.onDownloaded(Uri.fromFile(file));
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				listener.onDownloadError();
			}
		});
	}

	private void show(Uri uri) {
		mShown = uri;
		if (mImageView != null) {
			// the picture is a local file
			mImageView.setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
		}
	}
}
