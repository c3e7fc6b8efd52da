/*
 * Builds the "cookie" scope for a request and stores it as a request attribute, where later code
 * reads it by NAME. The constructor walks the request's cookies and decodes each value with the
 * scope's encoding through decode. decodeInto applies the same decoding, always as UTF-8, to an
 * ampersand-separated string of name=value pairs and writes them into any scope.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * The cookies of the request, URL-decoded; of cookies with the same name the first one counts.
 */
public class CookieScope extends AbstractScope {
    static final long serialVersionUID = -6216297846421571287L;
    public final static String NAME = "cookie";

    private CookieScope(HttpServletRequest req) {
        Cookie[] cookies = req.getCookies();
        // getCookies returns null when the request carries no cookies, so the null test is part of
        // the loop condition.
        for (int i = 0; cookies != null && i < cookies.length; i++) {
            if (!containsKey(cookies[i].getName())) {
                put(cookies[i].getName(), decode(cookies[i].getValue(), getEncoding()));
            }
        }
    }

    /**
     * Plus signs and %XX escapes are decoded, so "a%20b+c" becomes "a b c". A stray "%" as in
     * "50%" makes URLDecoder throw IllegalArgumentException, and the undecoded "50%" is kept.
     */
    static String decode(String value, String encoding) {
        try {
            return URLDecoder.decode(value, encoding);
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Puts the pairs of "name=value&amp;..." (URL-encoded, UTF-8; may be null) into the scope.
     */
    static void decodeInto(AbstractScope scope, String pairs) {
        if (pairs == null) {
            return;
        }
        for (StringTokenizer st = new StringTokenizer(pairs, "&"); st.hasMoreTokens();) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            // Requiring eq > 0 drops tokens without "=" and empty names such as "=x". "a=" still
            // stores a with an empty value.
            if (eq > 0) {
                scope.put(decode(pair.substring(0, eq), "UTF-8"), decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    public static final void create(HttpServletRequest req) {
        req.setAttribute(CookieScope.NAME, new CookieScope(req));
    }
}
