/*
 * The announcement manager's steps, chosen by kind: 0 fetches the announcement feed on the worker
 * and queues the new, unacknowledged, active entries by priority on the main thread; 1 and 2 send
 * the pending receipts (after an acknowledgement, after a showing); 3 is the periodic check;
 * 4 retries showing the next queued announcement. The feed address is a placeholder on the update
 * host: the app's code does not name one.
 */
package jp.pridanex.emulator;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public static final String FEED_URL = "https://updates.example/app/announcements.json";

    public final AnnouncementManager manager;
    public final int kind;

    public TaskRunnable(AnnouncementManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AnnouncementManager manager = this.manager;
        switch (kind) {
            case 0: {
                List<VersionedEntry> entries = new ArrayList<>();
                try {
                    entries = fetch();
                } catch (Exception e) {
                    // A failed fetch queues nothing; the next periodic check tries again.
                }
                final List<VersionedEntry> fetched = entries;
                manager.handler.post(() -> {
                    manager.hasPendingShow = false;
                    if (manager.closed) return;
                    for (VersionedEntry entry : fetched) {
                        if (manager.shownIds.contains(entry.name)
                                || AnnouncementManager.isAcknowledged(manager.appContext, entry.name)
                                || !entry.isActiveAt(System.currentTimeMillis())) continue;
                        manager.shownIds.add(entry.name);
                        manager.pendingQueue.add(entry);
                    }
                    manager.showNextAnnouncement();
                    manager.scheduleNext();
                });
                return;
            }
            case 1:
            case 2:
                AnnouncementManager.submitPendingAnnouncements(manager.appContext);
                return;
            case 3:
                manager.scheduleDisplay();
                return;
            default:
                manager.showNextAnnouncement();
        }
    }

    /** The feed {"announcements": [...]} (at most 64 KiB, 64 entries), highest priority first. */
    private static List<VersionedEntry> fetch() throws Exception {
        HttpsURLConnection connection = AppUpdater.openConnection(FEED_URL, "", false, new MultiConsumer(0), () -> false);
        try {
            if (connection.getResponseCode() != 200) return new ArrayList<>();
            String body;
            try (InputStream input = connection.getInputStream()) {
                body = new String(AppStorage.readStreamLimited(input, 65536), StandardCharsets.UTF_8);
            }
            JSONArray list = new JSONObject(body).getJSONArray("announcements");
            ArrayList<VersionedEntry> entries = new ArrayList<>();
            for (int i = 0; i < list.length() && i < 64; i++) {
                try {
                    entries.add(VersionedEntry.fromJson(list.getJSONObject(i)));
                } catch (Exception malformed) {
                    // One malformed entry does not hide the others.
                }
            }
            entries.sort((left, right) -> Integer.compare(right.priority, left.priority));
            return entries;
        } finally {
            connection.disconnect();
        }
    }
}
