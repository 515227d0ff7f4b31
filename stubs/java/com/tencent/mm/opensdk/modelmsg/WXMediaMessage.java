// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXMediaMessage.
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * A message shared to WeChat: title, description, thumbnail and the object it shows (a web page).
 */
public class WXMediaMessage {

	/** What a message shows. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	/** The thumbnail as JPEG bytes. */
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/** Keeps the picture as the thumbnail's JPEG bytes. */
	public final void setThumbImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}
}
