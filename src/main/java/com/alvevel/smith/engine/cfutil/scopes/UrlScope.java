/*
 * Builds the "url" scope in two stages. addQueryString percent-decodes names and values as
 * ISO-8859-1, and addRaw collects them per name in first-seen order. fill then reinterprets those
 * bytes in the scope's charset and writes them into the scope. Keeping the raw map lets
 * setEncoding rerun fill with another charset. FormScope reuses addQueryString, addRaw and fill
 * for posted fields.
 */
package com.alvevel.smith.engine.cfutil.scopes;

import com.alvevel.smith.engine.el.SmithContext;
import com.alvevel.smith.engine.exception.ApplicationException;
import com.alvevel.smith.engine.exception.ErrMsg;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * The parameters of the query string. Values are kept raw (bytes as ISO-8859-1 chars) and shown
 * decoded with the scope's encoding (UTF-8 until setEncoding); repeated names join with ",".
 */
public class UrlScope extends AbstractScope {
    static final long serialVersionUID = -3518476022371926543L;
    public final static String NAME = "url";

    private Map rawValues = new LinkedHashMap();

    private UrlScope(HttpServletRequest req) {
        addQueryString(rawValues, req.getQueryString());
        fill(this, rawValues);
    }

    public static final void create(HttpServletRequest req) {
        req.setAttribute(UrlScope.NAME, new UrlScope(req));
    }

    /**
     * Decodes the parameters again with the new encoding.
     */
    public void setEncoding(String encoding, SmithContext ctx) {
        super.setEncoding(encoding, ctx);
        fill(this, rawValues);
    }

    /**
     * Adds the raw name/value pairs of a query string (may be null).
     */
    static void addQueryString(Map raw, String query) {
        if (query == null) {
            return;
        }
        for (StringTokenizer st = new StringTokenizer(query, "&"); st.hasMoreTokens();) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            // A token without "=" such as "flag" gets the value "". "a=1=2" splits at the first
            // "=", giving the value "1=2". StringTokenizer skips empty tokens, as between "&&".
            addRaw(raw, rawDecode(eq < 0 ? pair : pair.substring(0, eq)), (eq < 0 ? "" : rawDecode(pair.substring(eq + 1))));
        }
    }

    private static String rawDecode(String s) {
        try {
            // ISO-8859-1 turns each %XX into the char with that code. "%C3%A9" becomes two chars
            // holding bytes C3 and A9, which fill later reads as "é" under UTF-8.
            return URLDecoder.decode(s, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static void addRaw(Map raw, String name, String value) {
        // Empty names, as from "=x", are dropped instead of creating a key.
        if (name.length() == 0) {
            return;
        }
        List values = (List) raw.get(name);
        if (values == null) {
            values = new ArrayList();
            raw.put(name, values);
        }
        values.add(value);
    }

    /**
     * Puts every raw entry into the scope, decoded with the scope's encoding.
     */
    static void fill(AbstractScope scope, Map raw) {
        Charset charset;
        try {
            // An illegal or unknown charset name throws IllegalArgumentException
            // (UnsupportedCharsetException is a subclass), which is reported as an unsupported
            // encoding.
            charset = Charset.forName(scope.getEncoding());
        } catch (IllegalArgumentException e) {
            throw new ApplicationException(new ErrMsg("error.expression.unsupported_encoding", scope.getEncoding()));
        }
        for (Iterator it = raw.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            StringBuffer value = new StringBuffer();
            for (Iterator values = ((List) entry.getValue()).iterator(); values.hasNext();) {
                // Repeated names join in arrival order: ?a=1&a=2 stores "1,2".
                value.append(decode((String) values.next(), charset)).append(values.hasNext() ? "," : "");
            }
            scope.put(decode((String) entry.getKey(), charset), value.toString());
        }
    }

    private static String decode(String raw, Charset charset) {
        // Each char below 256 maps back to its original byte, so the bytes are then decoded in the
        // target charset.
        return new String(raw.getBytes(Charset.forName("ISO-8859-1")), charset);
    }
}
