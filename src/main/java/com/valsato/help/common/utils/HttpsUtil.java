/*
 * Builds xUtils RequestParams for the app's servers, passing each URL through apiUrl. apiUrl reads
 * the "help.api" system property on every call, so a change to it takes effect for the next
 * request.
 */
package com.valsato.help.common.utils;

import org.xutils.http.RequestParams;

/**
 * Builds the xUtils request parameters for the app's servers. When the system property "help.api"
 * is set (e.g. http://127.0.0.1:8800), it replaces the scheme, host and port of every URL and the
 * path and query are kept; unset, the URL is used as written.
 */
public class HttpsUtil {

    public static RequestParams requestParams(String url) {
        return new RequestParams(apiUrl(url));
    }

    /**
     * Alipay requests take exactly the same route as the others.
     */
    public static RequestParams requestAliParams(String url) {
        return requestParams(url);
    }

    private static String apiUrl(String url) {
        String api = System.getProperty("help.api");
        if (api == null) {
            return url;
        }
        int pathStart = url.indexOf('/', url.indexOf("://") + 3);
        // A URL with no path after its host becomes the override alone.
        return pathStart < 0 ? api : api + url.substring(pathStart);
    }
}
