/*
 * Builds fake servlet requests with ServletFakes, where a map from request method names to answers
 * supplies what each getter returns. It creates URL, form and client scopes from these requests
 * and reads the URL and form scopes back from request attributes. The client test writes cookies
 * through the scope of one request and passes them to a second request, to check that the values
 * carry over.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alvevel.smith.engine.ServletFakes;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

public class ScopesTest {

    @Test
    public void urlScopeJoinsRepeatedNamesAndDecodesWithItsEncoding() {
        Map answers = new HashMap();
        answers.put("getQueryString", "a=1&b=%C3%A9+x&a=2");
        HttpServletRequest request = ServletFakes.request(answers);
        // create stores the scope on the request under the attribute "url", where the next line
        // picks it up.
        UrlScope.create(request);
        UrlScope url = (UrlScope) request.getAttribute("url");
        // Repeated names are joined with commas in the order they appear, and lookup ignores case.
        assertEquals("1,2", url.get("A"));
        // By default %C3%A9 is decoded as UTF-8 to a single character, and "+" becomes a space.
        assertEquals("\u00e9 x", url.get("b"));
        url.setEncoding("ISO-8859-1", null);
        // Once the encoding is switched to ISO-8859-1, the same two bytes decode to two
        // characters.
        assertEquals("\u00c3\u00a9 x", url.get("b"));
    }

    @Test
    public void formScopeHoldsThePostBodyOnly() {
        Map answers = new HashMap();
        Map params = new HashMap();
        // The parameter map mixes query-string values with body values; "name" holds the two
        // ISO-8859-1 characters of a UTF-8 byte pair.
        params.put("id", new String[] {"5", "6"});
        params.put("name", new String[] {"\u00c3\u00a9"});
        params.put("q", new String[] {"x"});
        answers.put("params", params);
        answers.put("getQueryString", "id=5&q=x");
        answers.put("getMethod", "POST");
        answers.put("getContentType", "application/x-www-form-urlencoded");
        HttpServletRequest request = ServletFakes.request(answers);
        FormScope.create(request);
        FormScope form = (FormScope) request.getAttribute("form");
        // The id value 5 that also appears in the query string is dropped, leaving only the body
        // value 6.
        assertEquals("6", form.get("id"));
        // The body value is decoded again as UTF-8, giving the single character.
        assertEquals("\u00e9", form.get("name"));
        assertFalse(form.containsKey("q"));
        // fieldnames lists only the two body fields, id and name.
        assertEquals(2, ((String) form.get("fieldnames")).split(",").length);
        // A url-encoded post has no multipart request.
        assertNull(form.getMultipartRequest());
    }

    @Test
    public void clientVariablesComeBackFromTheirCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>();
        // The first request has no cookies, so the scope starts empty, and the cookies it writes
        // are collected in the list.
        ClientScope first = clientScope(null, cookies);
        first.put("color", "dark blue");
        first.storeGlobalsToCookie();
        first.storeCustomVarsToCookie();
        // The second request receives exactly the cookies the first one wrote, and a fresh list
        // collects any new ones.
        ClientScope second = clientScope(cookies.toArray(new Cookie[0]), new ArrayList<Cookie>());
        assertEquals(first.get("cfid"), second.get("cfid"));
        // The hit count is 2 here, so each request counts as one hit.
        assertEquals(new Integer(2), second.get("hitcount"));
        assertEquals("dark blue", second.get("color"));
        // Cookie paths come from the request's context path.
        assertEquals("/app", cookies.get(0).getPath());
    }

    private static ClientScope clientScope(Cookie[] cookies, List<Cookie> added) {
        Map answers = new HashMap();
        // A null cookie array stands for a request that carries no cookies, which is what
        // getCookies returns in that case.
        answers.put("getCookies", cookies);
        answers.put("getContextPath", "/app");
        HttpServletRequest request = ServletFakes.request(answers);
        ClientScope.create(request, ServletFakes.response(added, new StringWriter()));
        return ClientScope.getFromRequest(request);
    }
}
