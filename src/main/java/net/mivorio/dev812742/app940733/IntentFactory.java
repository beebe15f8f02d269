/*
 * Turns links and phone numbers into the Uris that intents carry. Only the scheme of an outgoing
 * link is changed.
 */
package net.mivorio.dev812742.app940733;

import android.net.Uri;

/**
 * Builds the Uris that the website screens hand to other apps.
 */
public class IntentFactory {
    /**
     * The Uri to put into the intent for a link. The code passed with it is not decoded, so the
     * link itself is returned, with its scheme.
     */
    public static Uri buildUri(Uri uri, int code) {
        return uri;
    }

    /** The tel: Uri of a phone number, for the dialer. */
    public static Uri buildUri(String phoneNumber, int code) {
        // fromParts takes the number as the scheme-specific part and encodes it, so characters
        // such as "#" survive in the tel: Uri.
        return Uri.fromParts("tel", phoneNumber, null);
    }

    /** The Uri to hand to another app for a link the WebView does not show: its scheme in lower case. */
    public static Uri resolveExternalUri(Uri uri) {
        return uri.normalizeScheme();
    }
}
