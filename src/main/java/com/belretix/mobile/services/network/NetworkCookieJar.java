package com.belretix.mobile.services.network;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkCookieJar implements CookieJar {

    private volatile List<Cookie> cookies = new ArrayList<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // Return the cookies list.
        return cookies;
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Replace with the refreshed cookie list.
        List<Cookie> refreshed = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Only keep the refresh token cookie.
            if (cookie.name().equals("refreshToken")) {
                refreshed.add(cookie);
            }
        }
        if (!refreshed.isEmpty()) {
            this.cookies = refreshed;
        }
    }

    /**
     * Get a cookie by name.
     * @param name The name to look for.
     * @return The cookie if found, else null.
     */
    public Cookie getCookie(String name) {
        for (Cookie cookie : cookies)
            if (cookie.name().equals(name))
                return cookie;
        return null;
    }

    /**
     * Get a cookie by name as a JSON string.
     * @param name The name to look for.
     * @return The JSON cookie string if found, else null.
     */
    public String getCookieAsJson(String name) {
        try {
            for (Cookie cookie : cookies)
                if (cookie.name().equals(name)) {
                    JSONObject entity = new JSONObject();
                        entity.put("domain", cookie.domain());
                        entity.put("expiresAt", cookie.expiresAt());
                        entity.put("httpOnly", cookie.httpOnly());
                        entity.put("name", cookie.name());
                        entity.put("path", cookie.path());
                        entity.put("value", cookie.value());
                    return entity.toString();
                }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Save a JSON string back into the cookie jar. The
     * original cookie expiration will be preserved.
     * @param persistedCookie JSON cookie string.
     */
    void addCookie(String persistedCookie) {
        try {
            List<Cookie> restored = new ArrayList<>();
            Cookie.Builder builder = new Cookie.Builder();
            JSONObject json = new JSONObject(persistedCookie);
            builder.domain(json.getString("domain"))
                    .expiresAt(json.getLong("expiresAt"));
            if (json.optBoolean("httpOnly"))
                builder.httpOnly();
            builder.name(json.getString("name"))
                    .path(json.getString("path"))
                    .value(json.getString("value"));
            restored.add(builder.build());
            this.cookies = restored;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
