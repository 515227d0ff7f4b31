package com.cydetia.mobile.esn.model.cdn;

/** A CDN upload token and the gateway that serves the uploaded files. */
public class MCDNUploadToken {

	/**
	 * Unlike the MCDNGateway it holds, this class is not Serializable.
	 */
	private String token;
	private MCDNGateway cdnGateway;

	public String getToken() {
		return token;
	}

	public MCDNGateway getCdnGateway() {
		return cdnGateway;
	}
}
