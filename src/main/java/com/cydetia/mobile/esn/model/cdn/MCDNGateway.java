package com.cydetia.mobile.esn.model.cdn;

import java.io.Serializable;

/** The CDN domain that uploaded files are served from. */
public class MCDNGateway implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only an HTTPS domain is kept; there is no plain HTTP one.
	 */
	private String domainHTTPS;

	public String getDomainHTTPS() {
		return domainHTTPS;
	}
}
