package com.supermap.android.commons;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Part of the SuperMap stand-in: how every service calls its server. Each field of the parameters
 * goes as a form field of a POST to the service address, its value as JSON (a text as it is), on a
 * worker thread of its own (never the main looper, which the callers may block waiting); the JSON
 * reply becomes the result object, handed to the listener with PROCESS_COMPLETE, or null with
 * PROCESS_FAILED when the call fails.
 */
public final class ServiceClient {
    private static final Gson GSON = new Gson();

    private ServiceClient() {
    }

    public static void process(final String address, final Object parameters, final Class<?> resultType,
            final ServiceListener listener) {
        new Thread("supermap-service") {
            @Override
            public void run() {
                Object result = null;
                try {
                    result = GSON.fromJson(post(address, form(parameters)), resultType);
                } catch (Exception e) {
                    Log.w("supermap", address + ": " + e);
                }
                listener.report(result, result != null ? EventStatus.PROCESS_COMPLETE : EventStatus.PROCESS_FAILED);
            }
        }.start();
    }

    private static String form(Object parameters) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, JsonElement> field : GSON.toJsonTree(parameters).getAsJsonObject().entrySet()) {
            JsonElement value = field.getValue();
            form.append(form.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(URLEncoder.encode(
                    value.isJsonPrimitive() ? value.getAsString() : value.toString(), "UTF-8"));
        }
        return form.toString();
    }

    private static String post(String address, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new Exception("HTTP " + connection.getResponseCode());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        return body.toString("UTF-8");
    }
}
