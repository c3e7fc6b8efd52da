/*
 * Holds each request's locale. Two lookup tables, built once from the JVM's available locales,
 * resolve a name given either as the locale code or as its display name. setLocale stores the
 * match as a request attribute and as the Content-Language header. getLocale(request) reads it
 * back, falling back to the JVM default locale.
 */
package com.alvevel.smith.engine.servlets;

import com.alvevel.smith.engine.cfutil.SmithStruct;
import com.alvevel.smith.engine.exception.ErrMsg;
import com.alvevel.smith.engine.exception.ExpressionException;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SmithLocalization {
    private static final String REQUEST_LOCALE =  "com.alvevel.smith.engine.servlets.SmithLocalization.locale";

    private static SmithStruct supportedLocales;
    private static SmithStruct supportedLocalesByFullName;
    static {
        supportedLocales = new SmithStruct();
        supportedLocalesByFullName = new SmithStruct();
        Locale[] locales = Locale.getAvailableLocales();
        for ( int i = 0; i < locales.length; i++) {
            // Each locale is keyed both by code and by display name, for example "en_US" and
            // "English (United States)". Display names are taken in the default locale at class
            // load.
            supportedLocales.put(locales[i].toString(),locales[i]);
            supportedLocalesByFullName.put(locales[i].getDisplayName(),locales[i]);
        }
    }

    public static Locale getLocale(HttpServletRequest request){
        Locale locale = (Locale)request.getAttribute(REQUEST_LOCALE);
        if( locale == null ){
            locale = Locale.getDefault();
        }
        return locale;
    }

    /**
     * Tries the code first and then the display name. It returns null when neither matches,
     * whereas setLocale throws.
     */
    public static Locale getLocale(String localeStr){
        Locale result = (Locale)supportedLocales.get(localeStr);
        if( result == null ){
            result = (Locale)supportedLocalesByFullName.get(localeStr);
        }
        return result;
    }

    /**
     * Returns the locale in effect before the call so the caller can restore it. An unsupported
     * name throws ExpressionException and leaves both the request and the response unchanged.
     */
    public static Locale setLocale(String locale, HttpServletRequest request, HttpServletResponse response){
        Locale prevLocale = getLocale(request);
        Locale result = (Locale)supportedLocales.get(locale);
        if(result == null) {
            result = (Locale)supportedLocalesByFullName.get(locale);
        }
        if( result != null ) {
            request.setAttribute(REQUEST_LOCALE,result);
            response.setHeader("Content-Language", result.toString());
        } else {
            throw new ExpressionException(new ErrMsg("error.misc.locale_not_supported",locale));
        }
        return prevLocale;
    }

    public static String getListOfSupportedLocales(){
        // The list is built from the display-name keys, not from the locale codes.
        return SmithStruct.StructKeyList(supportedLocalesByFullName);
    }

}
