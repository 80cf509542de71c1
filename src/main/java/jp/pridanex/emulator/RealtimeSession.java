/*
 * The anonymous statistics channel. Announcement receipts ("shown" / "acknowledged" with the
 * anonymous installation token) are sent only while the user has agreed to anonymous statistics.
 * The receipt endpoint belongs to the account backend (CloudApi.BASE_URL, a placeholder).
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.IOException;

import org.json.JSONObject;

public final class RealtimeSession {
    public static final String RECEIPT_PATH = "/functions/v1/announcement-receipts";

    private RealtimeSession() {
    }

    public static boolean hasConsent(Context context) {
        return AnonymousStatistics.isConsentRecorded(context) && AnonymousStatistics.hasConsent(context);
    }

    /** Posts one receipt and returns the HTTP status. */
    public static int sendReceipt(Context context, JSONObject receipt) throws IOException {
        if (!hasConsent(context)) throw new IOException("No consent for statistics");
        return CloudApi.postJson(RECEIPT_PATH, null, receipt).d;
    }
}
