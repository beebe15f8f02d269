/*
 * Gives the website screens null-tolerant URI checks and display texts. Scheme tests compare
 * case-insensitively, and the text helpers turn null into an empty string.
 */
package net.mivorio.dev812742.app940733;

import android.net.Uri;

/**
 * Tests and texts for the URIs the website screens handle.
 */
public class UriUtils {
    /** The scheme of the app's own links, such as mivorio://Website711991/page.html. */
    public static final String APP_LINK_SCHEME = "mivorio";

    public static boolean isAppLink(Uri uri) {
        // Calling equalsIgnoreCase on the constant means a URI without a scheme gives false rather
        // than an exception.
        return uri != null && APP_LINK_SCHEME.equalsIgnoreCase(uri.getScheme());
    }

    /** A URI the WebView shows itself: an http or https one. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri == null ? null : uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    /** The text of a URI for a message; never null. */
    public static String toDisplayString(Uri uri) {
        return uri == null ? "" : uri.toString();
    }

    /** A URI's text with its %-escapes decoded, for a message. */
    public static String formatDisplayUrl(String url) {
        return url == null ? "" : Uri.decode(url);
    }

    /** The number of a tel: URI, such as "+1234" for tel:+1234. */
    public static String getPhoneNumber(Uri telUri) {
        // Unlike the other helpers, this one needs a non-null URI; the part comes back decoded, so
        // tel:%2B1234 also gives +1234.
        return telUri.getSchemeSpecificPart();
    }
}
