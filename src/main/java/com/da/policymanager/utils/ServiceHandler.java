/*
 * Performs one blocking HTTP request with HttpURLConnection and returns the reply body as a UTF-8
 * string, turning any I/O failure into an empty string. makeServiceCall builds the form with
 * encode, then appends it to the query for GET or writes it as the body for POST. It then reads
 * the whole reply and disconnects in every case.
 */
package com.da.policymanager.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceHandler {

    public static final int GET = 1;
    public static final int POST = 2;

    /**
     * Sends params form-encoded, in the query for GET and in the body for POST. Returns the
     * answer's body, or "" when the call fails.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        try {
            String form = encode(params);
            // The length check avoids a bare trailing "?" when there are no params. A method other
            // than GET or POST sends no form at all and uses HttpURLConnection's default, GET.
            if (method == GET && form.length() > 0) url += "?" + form;
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (method == POST) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) body.write(buffer, 0, n);
            in.close();
            // The bytes are collected first and decoded once, so a multi-byte character split
            // across two 4096-byte reads still decodes correctly.
            return body.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String encode(List<NameValuePair> params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (NameValuePair pair : params) {
                if (form.length() > 0) form.append('&');
                // For [("a","x y"), ("b", null)] this yields "a=x+y&b=": the space becomes "+" and
                // the null value becomes an empty one.
                form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(pair.getValue() == null ? "" : URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return form.toString();
    }
}
