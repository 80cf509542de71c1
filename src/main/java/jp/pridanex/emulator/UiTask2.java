/*
 * Runs small jobs posted as Runnables, one switch branch per kind, and each branch casts payload
 * to the type it expects without checking. Most branches work on static state in RemoteHost: the
 * connection map, the dialog now shown and the id of the request behind it. The dialog-building
 * branch sets that id, and the dismissal branches compare against it. The other branches tick an
 * overlay timer, finish a rumble controller, scroll a tab bar, click a button, close a stream or
 * run a list of runnables. A payload of the wrong type for its kind fails with ClassCastException.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import builders.GrowableList;
import listutil.Lists;
import remote.PairingRequest;
import app.remote.tls.RemoteHello;
import result.Results;
import seq.Iterables;
import text.Strings;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;

/** Runs one of several small UI tasks; {@code kind} selects the task and the type of {@code payload}. */
public final class UiTask2 implements Runnable {
    /**
     * Selects the branch; any value outside 0 to 11, including a negative one, reaches the default
     * branch.
     */
    public final int kind;
    public final Object payload;

    public UiTask2(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                MenuTouchOverlay overlay = (MenuTouchOverlay) payload;
                // Ticks only while the overlay is attached, visible and focused; otherwise this
                // run does nothing and nothing here re-arms the timer.
                if (overlay.isAttachedToWindow() && overlay.isShown() && overlay.hasWindowFocus()) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    SleepTimer timer = overlay.menuVisibility;
                    // A zero delay from poll means the interval is due now, so the timer is
                    // disarmed and restarted before the redraw. A null or non-zero delay only
                    // refreshes.
                    Long delay = timer.remainingMillis(uptimeMillis);
                    if (delay != null && delay.longValue() == 0L) {
                        timer.enabled = false;
                        timer.runCallbacks();
                    }
                    overlay.scheduleRefresh();
                }
                return;
            }
            case 1: {
                RemoteConnection connection = (RemoteConnection) payload;
                // Only notify when this connection is still the registered one for its id.
                if (RemoteHost.activeSessions.get(connection.id) == connection) {
                    ConnectionCallback callback = RemoteHost.connectionCallback;
                    if (callback != null) {
                        callback.notifyChanged();
                    }
                }
                return;
            }
            case 2: {
                RemoteHello hello = (RemoteHello) payload;
                // Dismisses only the dialog shown for this hello's request, so a hello whose id no
                // longer matches leaves the current dialog open.
                if (Objects.equals(RemoteHost.hostId, hello.clientId)) {
                    Dialog dialog = RemoteHost.pairingDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                return;
            }
            case 3: {
                // A finishing or destroyed activity counts as absent, so no dialog is attached to
                // a window that is going away.
                Activity activity = (Activity) RemoteHost.activityRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    activity = null;
                }
                if (activity == null) {
                    // No usable activity: bring up the controllers screen if a request is waiting.
                    if (RemoteHost.autoLaunch && (RemoteHost.pendingPairing.getValue() != null
                            || RemoteHost.pendingAssignment.getValue() != null)) {
                        try {
                            // Starting an activity from the application context needs
                            // FLAG_ACTIVITY_NEW_TASK. SINGLE_TOP reuses the controllers screen
                            // when it is already on top instead of stacking another one.
                            Context context = RemoteHost.application;
                            context.startActivity(new Intent(RemoteHost.application, RemoteControllersActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                        } catch (Throwable e) {
                            // A launch failure is handed to Results.failure and not rethrown, so
                            // the posting thread keeps running.
                            Results.failure(e);
                        }
                    }
                } else {
                    Dialog dialog = RemoteHost.pairingDialog;
                    // At most one request dialog shows at a time; while one is showing, pending
                    // requests wait for a later run of this task.
                    if (dialog == null || !dialog.isShowing()) {
                        // A pending pairing request takes priority, and an assignment is shown
                        // only when no pairing is pending.
                        PairingRequest request = (PairingRequest) RemoteHost.pendingPairing.getValue();
                        if (request != null) {
                            // The id is recorded before the dialog shows so that kinds 2 and 4 can
                            // later match it and dismiss this dialog.
                            RemoteHost.hostId = request.id;
                            String message = activity.getString(2131559375, request.name, request.detail,
                                    request.type.name());
                            AlertDialog pairingDialog = new DialogBuilder(activity).setTitle(2131559376)
                                    .setMessage(message)
                                    .setNegativeButton(android.R.string.cancel, new PatchToggleListener(request, 0))
                                    .setPositiveButton(2131559374, new PatchToggleListener(request, 1))
                                    .setOnCancelListener(new CancelHandler(7, request)).create();
                            pairingDialog.setOnDismissListener(new DialogResetListener(0));
                            pairingDialog.setOnShowListener(new DialogShowHandler(pairingDialog));
                            pairingDialog.show();
                            // Stored so that the next run sees a showing dialog and does not build
                            // a second one.
                            RemoteHost.pairingDialog = pairingDialog;
                        } else {
                            RemoteHostProfileRequest assignment = (RemoteHostProfileRequest) RemoteHost.pendingAssignment.getValue();
                            if (assignment != null) {
                                // Each device adds one label, its name or its descriptor when the
                                // name is blank. After the devices come the optional
                                // touch-controller entry and then the fixed last entry. For
                                // example, two pads plus touch control give four labels: pads at 0
                                // and 1, touch at 2, the fixed entry at 3. Device labels keep the
                                // order of devices, which the choice handler also receives.
                                Iterable devices = RemoteInputBridge.getProfiles(activity);
                                GrowableList items = new GrowableList(10);
                                ArrayList labelList = new ArrayList<>(Iterables.sizeOrDefault(devices));
                                for (RemoteProfile device : (Iterable<RemoteProfile>) devices) {
                                    String label = device.gamertag;
                                    if (Strings.isBlank(label)) {
                                        label = device.xuid;
                                    }
                                    labelList.add(label);
                                }
                                items.addAll(labelList);
                                if (RemoteInputBridge.isConnected()) {
                                    items.add(activity.getString(2131559379));
                                }
                                items.add(activity.getString(2131559382));
                                String[] labels = (String[]) Lists.build(items).toArray(new String[0]);
                                RemoteHost.hostId = assignment.clientId;
                                // A checked item of -1 opens the list with nothing selected.
                                AlertDialog choiceDialog = new DialogBuilder(activity).setTitle(2131559381)
                                        .setSingleChoiceItems((CharSequence[]) labels, -1,
                                                new DialogClickListener3(devices, assignment, activity, 14))
                                        .setNegativeButton(android.R.string.cancel,
                                                new DialogClickListener6(10, assignment))
                                        .setOnCancelListener(new CancelHandler(6, assignment)).create();
                                choiceDialog.setOnDismissListener(new DialogResetListener(1));
                                choiceDialog.show();
                                RemoteHost.pairingDialog = choiceDialog;
                            }
                        }
                    }
                }
                return;
            }
            case 4:
                // Uses the same request-id match as kind 2, but the id arrives directly as a UUID.
                if (Objects.equals(RemoteHost.hostId, (UUID) payload)) {
                    Dialog dialog = RemoteHost.pairingDialog;
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                return;
            case 5:
                ((RemoteControllersActivity) payload).finish();
                return;
            case 6: {
                // UUID.fromString throws IllegalArgumentException on a malformed string; an id
                // with no registered connection does nothing.
                UUID uuid = UUID.fromString((String) payload);
                RemoteConnection connection = (RemoteConnection) RemoteHost.activeSessions.get(uuid);
                if (connection != null) {
                    connection.close("host disconnect");
                }
                return;
            }
            case 7: {
                RumbleController controller = (RumbleController) payload;
                // A cancelled controller is left untouched; otherwise it finishes and reports
                // COMPLETED when a sink is attached.
                if (!controller.closed) {
                    controller.stopAllVibration();
                    DispatchFunction sink = controller.stateListener;
                    if (sink != null) {
                        sink.g(JobState.COMPLETED);

                    }
                }
                return;
            }
            case 8: {
                Closeable stream = (FileInputStream) payload;
                try {
                    // Close failures are swallowed and nothing else happens to the stream.
                    stream.close();
                } catch (IOException ignored) {
                }
                return;
            }
            case 9:
                // Runs the list in order on this thread; an exception stops the runnables after
                // it.
                for (Runnable runnable : (ArrayList<Runnable>) payload) {
                    runnable.run();
                }
                return;
            case 10: {
                TvTabBar bar = (TvTabBar) payload;
                int index = bar.selectedIndex;
                TextView[] tabs = bar.tabViews;
                View view = tabs[index];
                int width = tabs[bar.selectedIndex].getWidth();
                int height = tabs[bar.selectedIndex].getHeight();
                // The rectangle is in the tab's own coordinates and covers the whole tab; passing
                // true scrolls without animation.
                view.requestRectangleOnScreen(new Rect(0, 0, width, height), true);
                return;
            }
            case 11:
                ((Button[]) payload)[0].performClick();
                return;
            default:
                ((ResultConsumer) payload).accept(Boolean.TRUE);
                return;
        }
    }
}
