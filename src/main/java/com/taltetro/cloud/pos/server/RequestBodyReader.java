/*
 * Reads the whole request body as a UTF-8 string. The request must implement
 * HttpEntityEnclosingRequest, or the cast throws ClassCastException.
 */
package com.taltetro.cloud.pos.server;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.util.EntityUtils;

public final class RequestBodyReader {

	public static String readRequestBody(HttpRequest request) throws IOException {
		HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
		return EntityUtils.toString(entity, "utf-8");
	}
}
