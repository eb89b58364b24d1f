/*
 * Redirect handler for Apache HttpClient. It stores the first Location header of a redirect
 * response in the shared PayTools.redirectLocation field, then lets the default handler resolve
 * the target URI. Whether to follow a redirect is left entirely to the default behaviour.
 */
package com.torsaria.pay;

import java.net.URI;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

class PayRedirectHandler extends DefaultRedirectHandler {
	
	final PayTools tools;
	
	PayRedirectHandler(PayTools tools){
		this.tools = tools;
	}

	@Override
	public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {

		Header[] headers = response.getHeaders("Location");
		if (headers != null && headers.length > 0) {
			tools.redirectLocation = headers[0].getValue();
		}
		return super.getLocationURI(response, context);
	}

	@Override
	public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
		return super.isRedirectRequested(response, context);
	}
}
