// Stand-in for the WeChat open SDK's com.tencent.mm.opensdk.modelbase.BaseReq.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request to or from WeChat. The stand-in sends none and receives none.
 */
public abstract class BaseReq {

	/** The app's own mark of the request, which WeChat's response carries back. */
	public String transaction;
}
