/*
 * Extracts name/value pairs from the query string of an HTTP request's URI and returns them in a
 * map.
 */
package com.http.server.pool;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpRequest;

public final class QueryParser {
    // Splits the query part of the request URI into key/value pairs
    public static Map parseParams(HttpRequest request) {
        String uri = request.getRequestLine().getUri();
        int queryStart = uri.indexOf('?');
        String query = "";
        // If '?' is the last character, the query stays empty and the method returns an empty map.
        if (queryStart != -1 && queryStart + 1 < uri.length()) {
            query = uri.substring(queryStart + 1);
        }

        HashMap params = new HashMap();
        StringTokenizer tokenizer = new StringTokenizer(query, "&");

        while (tokenizer.hasMoreElements()) {
            String pair = tokenizer.nextToken();
            int separator = pair.indexOf("=");
            // Pairs with no '=' or an empty name are skipped. For a repeated name the last value
            // wins, so a=1&a=2 gives a=2.
            if (separator > 0) {
                String key = pair.substring(0, separator);
                String value = pair.substring(separator + 1);
                params.put(key, value);
            }
        }

        return params;
    }
}
