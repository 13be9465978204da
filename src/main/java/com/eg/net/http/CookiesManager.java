package com.eg.net.http;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies that sites set and gives back the ones that match a URL. Domain, path and
 * expiry matching is handed to java.net.CookieManager.
 */
public class CookiesManager
{
    private final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    /**
     * Returns the matching cookies as a Cookie header value ("a=1; b=2"), or null when none match.
     */
    public String getCookies(URL url)
    {
        try
        {
            Map<String, List<String>> headers =
                manager.get(url.toURI(), Collections.<String, List<String>>emptyMap());
            List<String> cookies = headers.get("Cookie");
            if (cookies == null || cookies.isEmpty())
                return null;
            return String.join("; ", cookies);
        }
        catch (IOException | URISyntaxException e)
        {
            return null;
        }
    }

    /**
     * Stores the cookie of one Set-Cookie header value received from url.
     */
    public void addCookie(URL url, String setCookieValue)
    {
        try
        {
            manager.put(url.toURI(), Collections.singletonMap("Set-Cookie",
                                                              Collections.singletonList(setCookieValue)));
        }
        catch (IOException | URISyntaxException | IllegalArgumentException e)
        {
            // a malformed cookie is dropped
        }
    }
}
