/*
 * Processes each chosen Uri in turn: it resolves the Uri to a File, posts progress with
 * runOnUiThread, then either installs a package or adds content, depending on `activity.action`.
 * It builds a per-file text log and a list of Uris whose install returned false. It stops early if
 * the activity is finishing or `cancelled` is set, ends the native session for `sessionId`, and
 * passes both results to `DialogTaskRunnable` on the UI thread.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Handler;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FileInstallRunnable implements Runnable {
        public final ToolsActivity activity;

        /**
         * Holds Uri elements; its size is shown as the total in the progress text.
         */
        public final ArrayList uris;

        /**
         * Shared with the code that created this runnable; setting it stops the loop before the
         * next file or before the native call.
         */
        public final AtomicBoolean cancelled;

        public final TextView statusText;

        public final ProgressBar progressBar;

        public final boolean keepData;

        public final long sessionId;

        public final Handler handler;

        public final InstallCallback callback;

        public final AlertDialog dialog;

    public FileInstallRunnable(ToolsActivity activity, ArrayList uris, AtomicBoolean cancelled, TextView statusText, ProgressBar progressBar, boolean keepData, long sessionId, Handler handler, InstallCallback callback, AlertDialog dialog) {

            this.activity = activity;

            this.uris = uris;

            this.cancelled = cancelled;

            this.statusText = statusText;

            this.progressBar = progressBar;

            this.keepData = keepData;

            this.sessionId = sessionId;

            this.handler = handler;

            this.callback = callback;

            this.dialog = dialog;

        }

        @Override
        public final void run() {
            TextView statusText = this.statusText;

            ProgressBar progressBar = this.progressBar;

            boolean keepData = this.keepData;

            ToolsActivity activity = this.activity;

            // Uris whose native install returned false; files that threw are only logged in
            // `text`.
            ArrayList list = new ArrayList();
            StringBuilder text = new StringBuilder();

            int index = 0;

            AtomicBoolean cancelled = this.cancelled;
            long sessionId = this.sessionId;
            Iterator iterator = uris.iterator();
            while (iterator.hasNext()) {
                Uri uri = (Uri)iterator.next();

                // Checked before each file, so work already started on a file runs to the end.
                if (activity.isFinishing() || cancelled.get()) {
                    break;
                }
                // 1-based for display, giving text such as "2 / 5 · name".
                index++;
                // Fallback name for the error line if resolving the file throws.
                String name = uri.getLastPathSegment();

                try {
                    File file = EmulatorUtils.resolveContentFile(activity, uri);
                    name = file.getName();
                    String message = index + " / " + uris.size() + " · " + name;
                    activity.runOnUiThread(new DispatchRunnable4(statusText, message, progressBar, 29));
                    // Checked again after the progress post, so a cancel during resolution skips
                    // the native call.
                    if (cancelled.get()) {
                        break;
                    }
                    if (activity.action.equals("install")) {
                        boolean ok = AndroidTools.installPackageNative(activity.nativeHandle, file.getAbsolutePath(), keepData, sessionId);
                        // A failed install records the Uri and skips the success line.
                        if (!ok) {
                            list.add(uri);
                            continue;
                        }
                    } else {
                        AndroidTools.changeNative(activity.nativeHandle, "content_add", activity.titleId, 0L, Integer.toUnsignedString(activity.userId), file.getAbsolutePath());
                    }
                    text.append("✓ ").append(name).append('\n');
                } catch (Exception e) {
                    // If cancel was requested meanwhile, the error shows the cancel string instead
                    // of the exception's description.
                    text.append(name).append(": ").append(cancelled.get() ? activity.getString(2131558736) : DialogUtils.describeError(activity, e)).append('\n');
                }
            }
            if (cancelled.get()) {
                text.append(activity.getString(2131558736)).append('\n');
            }
            // Runs even after a cancel, before the results are posted.
            AndroidTools.endInstallNative(sessionId);
            activity.runOnUiThread(new DialogTaskRunnable(activity, this.handler, this.callback, this.dialog, list, cancelled, text));
        }
}
