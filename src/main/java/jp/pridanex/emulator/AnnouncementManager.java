/*
 * Shows announcement entries one at a time as dialogs over an activity. With consent, it records
 * which entries were shown or acknowledged so receipts can be sent later. Timing runs on a
 * main-looper handler. scheduleDisplay either shows the next queued entry or, at most once per
 * showIntervalMs, starts a task on the single worker thread. scheduleNext re-posts itself.
 * showNextAnnouncement retries after retryDelayMs while a dialog cannot be shown.
 * Acknowledgements, pending receipt flags and the anonymous token live in the
 * "broadcast_preferences" store and are shared by all instances through the static methods. After
 * close, none of the scheduling methods does anything.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public final class AnnouncementManager implements AutoCloseable {
   public final Activity activity;
   public final Context appContext;
   public final LauncherReadyCheck canShow;
   public final DialogTask2 announcementSource;
   public final NoticeCatalogLoader gate;
   public final Handler handler;
   public final TaskRunnable scheduleRunnable;
   public final TaskRunnable dismissRunnable;
   public final ExecutorService worker;
   /**
    * Names are removed from here when showNextAnnouncement drops them from the queue as
    * acknowledged or inactive.
    */
   public final HashSet shownIds;
   /**
    * Holds VersionedEntry items, taken from the front by showNextAnnouncement.
    */
   public final ArrayDeque pendingQueue;
   public final long showIntervalMs;
   public final long retryDelayMs;
   public AlertDialog currentDialog;
   /**
    * The elapsedRealtime value at which scheduleDisplay last started a worker task. It is -1 until
    * the first one.
    */
   public long lastShownAt;
   /**
    * Set when a worker task is started. While it is true, scheduleDisplay only shows from the
    * queue and scheduleNext waits a full interval.
    */
   public boolean hasPendingShow;
   public volatile boolean running;
   public volatile boolean closed;

   public AnnouncementManager(Activity activity, LauncherReadyCheck canShow, DialogTask2 announcementSource) {
      Context applicationContext = activity.getApplicationContext();
      NoticeCatalogLoader gate = new NoticeCatalogLoader(1);
      this.handler = new Handler(Looper.getMainLooper());
      this.scheduleRunnable = new TaskRunnable(this, 3);
      this.dismissRunnable = new TaskRunnable(this, 4);
      this.worker = Executors.newSingleThreadExecutor(new NamedThreadFactory(1));
      this.shownIds = new HashSet<>();
      this.pendingQueue = new ArrayDeque<>();
      this.lastShownAt = -1L;
      this.activity = activity;
      this.appContext = applicationContext.getApplicationContext();
      this.canShow = canShow;
      this.announcementSource = announcementSource;
      this.gate = gate;
      // Gives a 60000 ms (one minute) interval and a 1000 ms retry. Math.max keeps both at least 1
      // ms.
      this.showIntervalMs = Math.max(1L, 60000L);
      this.retryDelayMs = Math.max(1L, 1000L);
   }

   /**
    * The key is "ack." plus the sha256Hex of the UTF-8 name, so any name maps to a key of fixed
    * form. Any failure reads as not acknowledged.
    */
   public static boolean isAcknowledged(Context context, String name) {
      try {
         return context.getApplicationContext()
            .getSharedPreferences("broadcast_preferences", 0)
            .getBoolean("ack." + AppStorage.sha256Hex(name), false);
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Uses commit so the write finishes before returning. A failed commit or any exception becomes
    * an IllegalStateException, so callers know the acknowledgement was not stored. With consent, a
    * pending receipt flag is also set under the raw name.
    */
   public static void acknowledge(Context context, String name) {
      try {
         SharedPreferences.Editor editor = context.getApplicationContext()
            .getSharedPreferences("broadcast_preferences", 0)
            .edit()
            .putBoolean("ack." + AppStorage.sha256Hex(name), true);

         if (RealtimeSession.hasConsent(context)) {
            editor.putBoolean("pending.acknowledged." + name, true);
         }

         if (!editor.commit()) {
            throw new IllegalStateException("Cannot persist announcement acknowledgement");
         }
      } catch (Exception e) {
         throw new IllegalStateException("Cannot persist announcement acknowledgement", e);
      }
   }

   /**
    * Removes the token and every pending receipt flag, but keeps the "ack." entries, so
    * acknowledged entries stay hidden.
    */
   public static void clearPendingAnnouncements(Activity activity) {
      SharedPreferences preferences = activity.getApplicationContext().getSharedPreferences("broadcast_preferences", 0);
      SharedPreferences.Editor editor = preferences.edit().remove("anonymous_installation_token");

      for (String key : preferences.getAll().keySet()) {
         if (key.startsWith("pending.shown.") || key.startsWith("pending.acknowledged.")) {
            editor.remove(key);
         }
      }

      editor.commit();
   }

   /**
    * Synchronized on the class, so only one batch runs at a time. The TreeMap sorts keys, so
    * "pending.acknowledged." flags are sent before "pending.shown." ones. The counter counts every
    * preference entry, skipped ones included, and stops after 512. Consent is checked again for
    * each entry and just before sending, so withdrawing it stops the batch.
    */
   public static synchronized void submitPendingAnnouncements(Context context) {
      if (!RealtimeSession.hasConsent(context)) {
         return;
      }

      Context appContext = context.getApplicationContext();
      int submitted = 0;
      SharedPreferences preferences = appContext.getSharedPreferences("broadcast_preferences", 0);

      for (Map.Entry<String, ?> entry : new TreeMap<>(preferences.getAll()).entrySet()) {
         if (++submitted > 512 || !RealtimeSession.hasConsent(context)) {
            return;
         }

         String key = entry.getKey();
         // Only values equal to Boolean.TRUE go on. The token string is dropped here; "ack."
         // entries pass but fail both prefix checks below.
         if (!Boolean.TRUE.equals(entry.getValue())) {
            continue;
         }

         String name;
         String event;
         if (key.startsWith("pending.shown.")) {
            // 14 is the length of "pending.shown."; 21 below is the length of
            // "pending.acknowledged.".
            name = key.substring(14);
            event = "shown";
         } else {
            if (!key.startsWith("pending.acknowledged.")) {
               continue;
            }

            name = key.substring(21);
            event = "acknowledged";
         }

         // The name must be 3 to 96 characters of lowercase letters, digits, dot, underscore or
         // hyphen, starting with a letter or digit. Flags that fail this are never sent or
         // removed.
         if (!name.matches("[a-z0-9][a-z0-9._-]{2,95}")) {
            continue;
         }

         int status;
         try {
            JSONObject receipt;
            // Consent check and token creation happen together under the RealtimeSession.class
            // lock. If a new token cannot be committed, the batch ends before any receipt uses it.
            synchronized (RealtimeSession.class) {
               if (!RealtimeSession.hasConsent(context)) {
                  return;
               }

               String anonymousToken = preferences.getString("anonymous_installation_token", "");
               if (anonymousToken == null || anonymousToken.isEmpty()) {
                  anonymousToken = UUID.randomUUID().toString();
                  if (!preferences.edit().putString("anonymous_installation_token", anonymousToken).commit()) {
                     return;
                  }
               }

               receipt = SettingsTransfer.buildReceipt(name, event, anonymousToken);
            }

            if (!RealtimeSession.hasConsent(context)) {
               return;
            }

            status = RealtimeSession.sendReceipt(context, receipt);
            // A 2xx status removes the flag so this receipt is not sent again.
            if (status >= 200 && status < 300) {
               preferences.edit().remove(key).commit();
               continue;
            }
         } catch (Exception e) {
            // Any exception ends the batch. Remaining flags stay for the next call.
            return;
         }

         // Server errors and rate limiting stop the batch; other failures skip only this receipt.
         if (status < 500 && status != 429) {
            continue;
         }

         return;
      }
   }

   /** Starts (or resumes) fetching and showing announcements while the launcher is in front. */
   public final void start() {
      if (closed || running) {
         return;
      }

      running = true;
      scheduleDisplay();
   }

   /** Pauses the checks; queued announcements stay for the next start. */
   public final void stop() {
      running = false;
      handler.removeCallbacks(scheduleRunnable);
      handler.removeCallbacks(dismissRunnable);
   }

   @Override
   public final void close() {
      if (!closed) {
         closed = true;
         running = false;
         handler.removeCallbacksAndMessages(null);
         AlertDialog dialog = currentDialog;
         if (dialog != null) {
            currentDialog = null;
            dialog.dismiss();
         }

         worker.shutdownNow();
         pendingQueue.clear();
      }
   }

   /**
    * Example with the 60000 ms interval: at t=0 a task starts, lastShownAt becomes 0, and
    * hasPendingShow becomes true. With hasPendingShow false, a call at t=30000 would only show
    * from the queue, while a call at t>=60000 would start a new task.
    */
   public final void scheduleDisplay() {
      if (!closed && running) {
         if (hasPendingShow) {
            showNextAnnouncement();
            scheduleNext();
         } else {
            long now = SystemClock.elapsedRealtime();
            if (lastShownAt >= 0L && now - lastShownAt < showIntervalMs) {
               showNextAnnouncement();
               scheduleNext();
            } else {
               // The stamp and flag are set before the task is queued, so calls that arrive while
               // it runs do not start another.
               lastShownAt = now;
               hasPendingShow = true;
               scheduleNext();
               worker.execute(new TaskRunnable(this, 0));
            }
         }
      }
   }

   public final void showNextAnnouncement() {
      // dismissRunnable is the delayed retry posted at the bottom of this method. Cancelling it
      // here avoids a second attempt.
      handler.removeCallbacks(dismissRunnable);
      if (!closed && running && !activity.isFinishing() && !activity.isDestroyed() && currentDialog == null) {
         // Needs window focus, a true result from canShow, and no other dialog in DialogStack.
         if (activity.hasWindowFocus() && canShow.getAsBoolean() && !DialogStack.hasDialogs(activity)) {
            VersionedEntry event = null;

            // Drops entries that are already acknowledged or not active at the current time, and
            // forgets their names. The first usable entry is removed and shown. If the queue
            // empties, nothing is shown and no retry is posted.
            while ((event = (VersionedEntry)pendingQueue.pollFirst()) != null) {
               String name = event.name;
               if (!isAcknowledged(appContext, name) && event.isActiveAt(System.currentTimeMillis())) {
                  break;
               }

               shownIds.remove(event.name);
            }

            if (event == null) {
               return;
            }

            String language = activity
               .getResources()
               .getConfiguration()
               .getLocales()
               .get(0)
               .getLanguage()
               .toLowerCase(Locale.ROOT);
            // Picks texts for the first locale's language, falling back to "en". Index 0 is the
            // title, 1 is the body and 2 is the neutral label.
            String[] texts = (String[])event.properties
               .getOrDefault(language, (String[])event.properties.get("en"));
            ScrollView scroll = new ScrollView(activity);
            LinearLayout content = SettingsTransfer.createColumn(activity);
            content.setPadding(
               SettingsTransfer.dpToPx(activity, 12.0F),
               0,
               SettingsTransfer.dpToPx(activity, 12.0F),
               SettingsTransfer.dpToPx(activity, 12.0F)
            );
            content.addView(SettingsTransfer.createLabel(activity, texts[1], 17, -854541, false));
            scroll.addView(content);
            TextView statusText = SettingsTransfer.createLabel(activity, "", 14, -4669252, false);
            // 8 is View.GONE. The status line starts hidden and is passed to DialogButtonBinder.
            statusText.setVisibility(8);
            content.addView(statusText);
            // A one-element array, so the show listener's objects can share a mutable flag.
            boolean[] responding = new boolean[]{false};
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(texts[0])
               .setView(scroll)
               .setCancelable(false)
               .setPositiveButton(2131559439, null);
            // The neutral button is added only when the entry's label is not empty.
            if (!event.label.isEmpty()) {
               builder.setNeutralButton(texts[2], null);
            }

            AlertDialog dialog = builder.create();
            // currentDialog is set before show, so any later call sees a dialog and returns early.
            currentDialog = dialog;
            dialog.setOnShowListener(new DialogButtonBinder(this, dialog, event, responding, statusText, 0));
            dialog.setOnDismissListener(new DialogDismissListener(0, this, dialog));
            dialog.show();
            // The shown flag is written with apply, which is asynchronous. A worker task is then
            // queued.
            if (RealtimeSession.hasConsent(appContext)) {
               appContext
                  .getApplicationContext()
                  .getSharedPreferences("broadcast_preferences", 0)
                  .edit()
                  .putBoolean("pending.shown." + event.name, true)
                  .apply();
               worker.execute(new TaskRunnable(this, 2));
            }
         } else {
            handler.removeCallbacks(dismissRunnable);
            // Retries after retryDelayMs, but only while entries are waiting and no dialog is
            // open.
            if (running && !closed && currentDialog == null && !pendingQueue.isEmpty()) {
               handler.postDelayed(dismissRunnable, retryDelayMs);
            }
         }
      }
   }

   /**
    * Always replaces the earlier post. The delay is a full interval while a task is pending or
    * before any task has started; otherwise it is the rest of the interval, at least 1 ms.
    * Example: last task 45000 ms ago gives 15000 ms; 70000 ms ago gives 1 ms.
    */
   public final void scheduleNext() {
      handler.removeCallbacks(scheduleRunnable);
      if (running && !closed) {
         long delay = showIntervalMs;
         if (!hasPendingShow && lastShownAt >= 0L) {
            long elapsed = SystemClock.elapsedRealtime() - lastShownAt;
            delay = Math.max(1L, showIntervalMs - elapsed);
         }

         handler.postDelayed(scheduleRunnable, delay);
      }
   }
}
