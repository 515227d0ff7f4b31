// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelmsg.WXWebpageObject.
package com.tencent.mm.opensdk.modelmsg;

/**
 * A web page shared to WeChat: its link.
 */
public class WXWebpageObject implements WXMediaMessage.IMediaObject {

	public String webpageUrl;
}
