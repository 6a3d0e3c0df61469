/*
 * Builds a URL-encoded form from the parameter map, POSTs it over HttpURLConnection with 30-second
 * connect and read timeouts, and reads the whole reply into memory as UTF-8 text. sendRequest
 * keeps no state between calls.
 */
package com.ralnedor.gpsmessenger.helpers;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a form POST and waits for the reply, so it is called from a worker thread. The body is
 * returned as text; a failed request gives "", never null, so callers see a JSON parse failure.
 */
public class HttpHelper {

    public String sendRequest(String url, HashMap<String, String> params) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs are joined with '&' in the map's iteration order, and a null value is sent as
            // an empty string; for example, entries a=1 and b=null give "a=1&b=" (a HashMap may
            // order them differently).
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes("UTF-8"));
            }
            // A status of 400 or more reads the error stream, so the server's error body is still
            // returned; getErrorStream can be null, which gives an empty body.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            return body.toString("UTF-8");
        } catch (Exception e) {
            Log.e("HttpHelper", url + ": " + e);
            return "";
        }
    }
}
