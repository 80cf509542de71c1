/*
 * Routes clicks for many screens through one View.OnClickListener. The kind chosen at construction
 * picks a branch in onClick, which casts target to the owning screen or view and payload to that
 * branch's data. Most branches first check a busy or state flag on the target, then run a Runnable
 * payload, open a dialog, or queue a task on the target's executor. The two device constructors
 * fix kind at 14 and 15 for the remote controllers screen, and any kind above 19 falls to the
 * default branch, which drives the update install dialog. Branch 16 builds and plays a rumble test
 * on the selected controller and reports the outcome back to its activity.
 */
package jp.pridanex.emulator;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;

import app.remote.tls.RemoteConnectedDevice;
import app.remote.tls.TrustedDevice;

import org.json.JSONObject;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Selects the branch in onClick. target and payload must have the types that branch casts to,
     * or the click throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    /**
     * General constructor: the caller must pair viewIndex with a target and payload of the types
     * its branch expects, for example a BackupActivity and a Runnable for kind 0.
     */
    public ClickDispatcher(int viewIndex, Object activity, Object snapshot) {
        this.kind = viewIndex;
        this.target = activity;
        this.payload = snapshot;
    }

    /**
     * Fixes kind 14, so a tap opens the item list for this connected device, with the activity as
     * target.
     */
    public ClickDispatcher(RemoteConnectedDevice device, RemoteControllersActivity activity) {
        this.kind = 14;
        RemoteHost remoteHost = RemoteHost.instance;
        this.target = activity;
        this.payload = device;
    }

    /**
     * Fixes kind 15, so a tap opens a confirmation dialog for this trusted device, with the
     * activity as target.
     */
    public ClickDispatcher(RemoteControllersActivity activity, TrustedDevice device) {
        this.kind = 15;
        RemoteHost remoteHost = RemoteHost.instance;
        this.target = activity;
        this.payload = device;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BackupActivity backupActivity = (BackupActivity) target;
                // Taps are ignored while busy is set, so a second action cannot start over a
                // running one.
                if (!backupActivity.busy) {
                    ((Runnable) payload).run();
                }
                return;

            case 1:
                DriversActivity driversActivity = (DriversActivity) target;
                if (!driversActivity.busy) {
                    SourceRecord sourceRecord = (SourceRecord) payload;
                    // Asks before acting on the driver. The message joins the record's version
                    // with a string resource, and only the positive button passes the record on,
                    // to DialogClickListener4 in mode 10.
                    new DialogBuilder(driversActivity).setTitle(sourceRecord.name)
                       .setMessage(sourceRecord.version + "\n\n" + driversActivity.getString(2131558567))
                       .setPositiveButton(2131558564, new DialogClickListener4(10, driversActivity, sourceRecord))
                       .setNegativeButton(android.R.string.cancel, null).show();
                }
                return;

            case 2:
                int noFlags = GameInfoActivity.NO_FLAGS;
                GameInfoActivity gameInfoActivity = (GameInfoActivity) target;
                gameInfoActivity.getClass();
                Button button = (Button) payload;
                // The button is disabled and relabelled before the task is queued, so it cannot
                // start a second load from this tap path until something re-enables it.
                button.setEnabled(false);
                button.setText(2131558724);
                // The counter is bumped before the task is built, so this BackgroundTask carries a
                // value one higher than any earlier task started here.
                int loadCounter = ++gameInfoActivity.loadCounter;
                BackgroundTask loadTask = new BackgroundTask(gameInfoActivity, true, loadCounter);
                gameInfoActivity.executor.execute(loadTask);
                return;

            case 3:
                ((GameKeyboardView) target).onKeyPressed((Suggestion) payload);
                return;

            case 4:
                ((GameKeyboardView) target).onKeyPressed((Marker) payload);
                return;

            case 5:
                if (!((GameSourcesActivity) target).scanning) {
                    ((Runnable) payload).run();
                }
                return;

            case 6:
                int bitmapSize = HistoryActivity.DEFAULT_FLAG;
                HistoryActivity historyActivity = (HistoryActivity) target;
                historyActivity.getClass();
                // The chosen session's id is stored before showSession runs, so the view it builds
                // uses the new session.
                historyActivity.sessionId = ((JSONObject) payload).optString("id");
                historyActivity.showSession();
                return;

            case 7:
                if (!((LegacyMigrationActivity) target).migrating) {
                    ((Runnable) payload).run();
                }
                return;

            case 8:
                GameLibraryView gameLibraryView = (GameLibraryView) target;
                gameLibraryView.settingsManager.launchGame((GameEntry) payload);
                break;

            case 9:
                MetadataActivity metadataActivity = (MetadataActivity) target;
                // Only one candidate search runs at a time. detailShown is set and requestId
                // advanced before any views are added, and the new serial travels with
                // ThumbnailLoader.
                if (!metadataActivity.busy) {
                    metadataActivity.detailShown = true;
                    int requestSerial = ++metadataActivity.requestId;
                    GameMetadata saved = (GameMetadata) payload;
                    MetadataActivityTask stateSupplier = new MetadataActivityTask(metadataActivity, 1);
                    // The section key is built from the metadata key, so each candidate gets its
                    // own sidebar section.
                    String section = "metadata-candidate:" + saved.key();
                    SidebarLayout sidebar = new SidebarLayout(metadataActivity, saved.title, stateSupplier, true, section);
                    sidebar.backEnabled = new MetadataFlagSupplier(metadataActivity, 0);
                    LinearLayout metadataColumn = metadataActivity.addScrollSection(sidebar);
                    LinearLayout resultRow = SettingsTransfer.createRow(metadataActivity);
                    resultRow.setGravity(48);
                    ImageView artwork = new ImageView(metadataActivity);
                    artwork.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    // The artwork box is sized in dp, so it keeps the same physical size on
                    // screens of different density.
                    int width = SettingsTransfer.dpToPx(metadataActivity, 120.0f);
                    int height = SettingsTransfer.dpToPx(metadataActivity, 173.0f);
                    resultRow.addView(artwork, new LinearLayout.LayoutParams(width, height));
                    // The status line shows the provider's display name over a loading string,
                    // until the loader receives statusText and can change it.
                    String statusValue = MetadataActivity.sourceDisplayName(saved.provider) + "\n" + metadataActivity.getString(2131558724);
                    TextView statusText = SettingsTransfer.createLabel(metadataActivity, statusValue, 15, -854541, false);
                    resultRow.addView(statusText, new LinearLayout.LayoutParams(0, -2, 1.0f));
                    metadataColumn.addView(resultRow, SettingsTransfer.createLayoutParams(metadataActivity, -2, 12));
                    String hint = metadataActivity.getString(2131558858);
                    TextView loadingHint = SettingsTransfer.createLabel(metadataActivity, hint, 14, -4669252, false);
                    metadataColumn.addView(loadingHint, SettingsTransfer.createLayoutParams(metadataActivity, -2, 10));
                    String file = metadataActivity.getString(2131558882);
                    Button fileButton = SettingsTransfer.createRow(metadataActivity, file, "file", false);
                    String folder = metadataActivity.getString(2131558881);
                    Button folderButton = SettingsTransfer.createRow(metadataActivity, folder, "folder", false);
                    // Both buttons start disabled and are handed, with the artwork, status text,
                    // hint and sidebar, to ThumbnailLoader on the worker executor.
                    fileButton.setEnabled(false);
                    folderButton.setEnabled(false);
                    metadataColumn.addView(fileButton, SettingsTransfer.createLayoutParams(metadataActivity, -2, 8));
                    metadataColumn.addView(folderButton, SettingsTransfer.createLayoutParams(metadataActivity, -2, 8));
                    metadataColumn.addView(MetadataActivity.createAttributionView(metadataActivity), SettingsTransfer.createLayoutParams(metadataActivity, -2, 12));
                    ThumbnailLoader thumbnailLoader = new ThumbnailLoader(metadataActivity, saved, requestSerial, artwork, statusText, metadataColumn, fileButton, folderButton, loadingHint, sidebar);
                    metadataActivity.worker.execute(thumbnailLoader);
                }
                break;

            case 10:
                LinearLayout action = (LinearLayout) target;
                String url = (String) payload;
                // Opens the URL with an ACTION_VIEW intent. When no installed app handles it,
                // ActivityNotFoundException is caught and a short toast appears instead of a
                // crash.
                try {
                    Context context = action.getContext();
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(action.getContext(), 2131558732, 0).show();
                    return;
                }
            case 11:
                NetplayActivity netplayActivity = (NetplayActivity) target;
                Runnable endAction = (Runnable) payload;
                NetplayService service = netplayActivity.service;
                // The action runs only while a netplay service exists and has not yet sent ready.
                // With no service, the tap does nothing.
                if (service != null && !service.readySent) {
                    endAction.run();
                }
                return;

            case 12:
                int pipFlags = PipSettingsActivity.FLAGS_NONE;
                // The action runs only when canLaunch approves. Otherwise the tap is dropped.
                if (((PipSettingsActivity) target).canLaunch()) {
                    ((Runnable) payload).run();
                }
                return;

            case 13:
                int itemView = QuickFavoritesActivity.DEFAULT_INDEX;
                QuickFavoritesActivity quickFavoritesActivity = (QuickFavoritesActivity) target;
                if (quickFavoritesActivity.canInteract()) {
                    List itemsCopy = quickFavoritesActivity.favorites.items;
                    // Works on a copy, so favorites.items itself is not changed here. The edited
                    // list goes to reload through FavoritesExporter, together with the favorites
                    // key.
                    ArrayList items = new ArrayList(itemsCopy);
                    OverlayToggle pos = (OverlayToggle) payload;
                    // Toggle membership of the tapped entry
                    if (!items.remove(pos)) {
                        items.add(pos);
                    }
                    String hide = quickFavoritesActivity.favorites.label;
                    // currentItem records the tapped entry whether it was added or removed.
                    quickFavoritesActivity.currentItem = pos;
                    FavoritesExporter exporter = new FavoritesExporter(quickFavoritesActivity, items, hide, 0);
                    quickFavoritesActivity.reload(exporter);
                }
                return;

            case 14: {
                int labelSize = RemoteControllersActivity.STATE_NONE;
                // Builds the dialog items: one numbered label for each value the indices iterator
                // yields, followed by two fixed labels.
                Z1.b_2 indices = new Z1.d_2(0, 3, 1);
                ArrayList labels = new ArrayList(J1.q_2.Q(indices));
                RemoteControllersActivity activity = (RemoteControllersActivity) target;
                for (Iterator index = indices.iterator(); ((Z1.c_2) index).f; ) {
                    // Labels are one-based, so the value 0 becomes label number 1 in the formatted
                    // string resource.
                    int number = ((J1.B_2) index).a() + 1;
                    String sendCurrentFrame = activity.getString(2131559364, Integer.valueOf(number));
                    labels.add(sendCurrentFrame);
                }
                ArrayList secondDisplayLatency = J1.o_2.k0(labels, activity.getString(2131559368));
                String networkStats = activity.getString(2131559381);
                List mediaPath = J1.o_2.k0(secondDisplayLatency, networkStats);
                RemoteConnectedDevice overlayDisplay = (RemoteConnectedDevice) payload;
                AlertDialog.Builder numberField = new DialogBuilder(activity)
                   .setTitle(overlayDisplay.displayName);
                // The list is turned into an array because AlertDialog.Builder.setItems takes
                // CharSequence items in display order.
                CharSequence[] friendlyNames = (CharSequence[]) mediaPath.toArray(new String[0]);
                RemoteHost remoteHost = RemoteHost.instance;
                // DialogClickListener4 gets both the device and the activity, so it can act on
                // whichever item is picked.
                numberField.setItems(friendlyNames, new DialogClickListener4(overlayDisplay, activity)).show();
                break;
            }

            case 15: {
                int touchSlop = RemoteControllersActivity.STATE_NONE;
                Context overlayLog = (RemoteControllersActivity) target;
                AlertDialog.Builder builder = new DialogBuilder(overlayLog).setTitle(2131559385);
                TrustedDevice trustedDevice = (TrustedDevice) payload;
                // The message formats the device's display name into a string resource. Cancel
                // only closes the dialog, and only the positive button hands the device to
                // DialogClickListener6.
                String overlayBar = overlayLog.getString(2131559384, trustedDevice.displayName);
                AlertDialog.Builder withMessage = builder.setMessage(overlayBar).setNegativeButton(android.R.string.cancel, null);
                RemoteHost remoteHost = RemoteHost.instance;
                withMessage.setPositiveButton(2131559383, new DialogClickListener6(trustedDevice)).show();
                break;
            }

            case 16: {
                RumbleTestActivity activity = (RumbleTestActivity) target;
                // A tap is ignored unless the activity is resumed, has window focus, has no
                // stacked dialog and has its sidebar menu closed or missing.
                if (activity.resumed && activity.hasWindowFocus() && !DialogStack.hasDialogs(activity)) {
                    SidebarLayout drawerHost = activity.navigationView;
                    if (drawerHost == null || !drawerHost.isMenuOpen()) {
                        RumbleTestTarget selected = null;
                        // Finds the device whose id matches targetName. With no match, the tap
                        // returns and leaves state and status untouched.
                        for (Object candidate : (Iterable) activity.mTargets) {
                            if (W1.j_2.a(((RumbleTestTarget) candidate).id, activity.targetName)) {
                                selected = (RumbleTestTarget) candidate;
                                break;
                            }
                        }
                        if (selected == null) return;
                        RumbleController output = activity.output;
                        if (output == null) {
                            W1.j_2.j("output");
                            throw null;
                        }
                        EdgeTrigger selector = (EdgeTrigger) payload;
                        W1.j_2.e(selector, "channel");
                        // Any running rumble is stopped first. The state stays UNAVAILABLE unless
                        // a pattern actually starts, so a closed output, an unknown endpoint or an
                        // unusable motor setup all end as UNAVAILABLE.
                        output.stopAndNotify();
                        JobState nextState = JobState.UNAVAILABLE;
                        if (!output.closed) {
                            List devices = output.listRumbleDevices();
                            String channel = selected.id;
                            Endpoint endpoint = null;
                            for (Object device : devices) {
                                if (W1.j_2.a(((Endpoint) device).target.id, channel)) {
                                    endpoint = (Endpoint) device;
                                    break;
                                }
                            }
                            if (endpoint != null) {
                                // SDL joysticks are driven by the native poll task instead of Vibrator motors
                                if (c2.k_2.J(channel, "sdl:", false)) {
                                    Integer id = c2.k_2.L(c2.d_2.g0(channel, ':'));
                                    if (id != null) {
                                        int joystickId = id;
                                        // Each half keeps the same fixed value unless the selector
                                        // excludes it, and the halves are packed low and high. For
                                        // example, LOW gives 24576 | 0 << 16 = 24576, HIGH gives 0
                                        // | 24576 << 16, and BOTH sets both halves.
                                        int encodedMask = selector != EdgeTrigger.HIGH ? 24576 : 0;
                                        int encodedPeriod = selector != EdgeTrigger.LOW ? 24576 : 0;
                                        int pokePeriod = encodedMask | encodedPeriod << 16;
                                        output.activeCount = joystickId;
                                        // The poll task is posted at once with an end time 600 ms
                                        // past now on the uptime clock, and the state is reported
                                        // RUNNING immediately.
                                        long pokeTime = SystemClock.uptimeMillis() + 600;
                                        output.handler.post(new RumblePollTask(output, joystickId, pokeTime, pokePeriod));
                                        DispatchFunction state = output.stateListener;
                                        if (state != null) {
                                            state.g(JobState.RUNNING);
                                        }
                                        nextState = JobState.RUNNING;
                                    }
                                } else {
                                    RumbleTestTarget patterns = endpoint.target;
                                    List vibrators = endpoint.motors;
                                    int motorCount = vibrators.size();
                                    Object configuredPatterns = null;
                                    if (motorCount > 0) {
                                        // Patterns are built only for BOTH, or for a non-system
                                        // device with at least two motors. A system vibrator or a
                                        // single-motor device tested with LOW or HIGH leaves
                                        // configuredPatterns null and ends UNAVAILABLE.
                                        boolean isStrong = (selector == EdgeTrigger.BOTH || (!patterns.system && motorCount >= 2));
                                        if (isStrong) {
                                            boolean amplitudeControl = patterns.amplitudeControl;
                                            if (patterns.system) {
                                                // A system vibrator gets three pulses with 90 ms
                                                // gaps. With amplitude control each pulse is 25 ms
                                                // at amplitude 24; without it each is 8 ms at -1,
                                                // which VibrationEffect reads as the default
                                                // amplitude.
                                                int amplitude = 24;
                                                long onDuration;
                                                if (!amplitudeControl) {
                                                    onDuration = (long) 8;
                                                    amplitude = -1;
                                                } else {
                                                    onDuration = 25L;
                                                }
                                                List amplitudes = new ArrayList(motorCount);
                                                for (int motorIndex = 0; motorIndex < motorCount; motorIndex++) {
                                                    long[] durations = new long[6];
                                                    durations[0] = 0L;
                                                    durations[1] = onDuration;
                                                    durations[2] = 90L;
                                                    durations[3] = onDuration;
                                                    durations[4] = 90L;
                                                    durations[5] = onDuration;
                                                    int[] amplitudeStep = new int[6];
                                                    amplitudeStep[1] = amplitude;
                                                    amplitudeStep[3] = amplitude;
                                                    amplitudeStep[5] = amplitude;
                                                    RumblePattern pattern = new RumblePattern(durations, amplitudeStep);
                                                    amplitudes.add(pattern);
                                                }
                                                configuredPatterns = amplitudes;
                                            } else {
                                                // A controller motor gets one pulse: 600 ms at
                                                // amplitude 96 with amplitude control, or 120 ms at
                                                // the default amplitude without it.
                                                long onDuration = amplitudeControl ? 600L : 120L;
                                                int amplitude = amplitudeControl ? 96 : -1;
                                                ArrayList channelPatterns = new ArrayList(motorCount);
                                                for (int motorIndex = 0; motorIndex < motorCount; motorIndex++) {
                                                    // Motor 0 answers LOW, motor 1 answers HIGH and BOTH
                                                    // drives every motor. Any other motor keeps
                                                    // amplitude 0 in both steps, so it is cancelled
                                                    // below rather than played.
                                                    boolean active = selector == EdgeTrigger.BOTH
                                                        || (selector == EdgeTrigger.LOW && motorIndex == 0)
                                                        || (selector == EdgeTrigger.HIGH && motorIndex == 1);
                                                    long[] durations = new long[2];
                                                    durations[0] = 0L;
                                                    durations[1] = onDuration;
                                                    int[] amplitudeStep = new int[2];
                                                    if (active) {
                                                        amplitudeStep[1] = amplitude;
                                                    }
                                                    RumblePattern rumblePattern = new RumblePattern(durations, amplitudeStep);
                                                    channelPatterns.add(rumblePattern);
                                                }
                                                configuredPatterns = channelPatterns;
                                            }
                                        }
                                    }
                                    if (configuredPatterns != null) {
                                        output.vibrators = vibrators;
                                        try {
                                            int motorIndex = 0;
                                            // Each motor takes the pattern at its own index. Both
                                            // builders above make exactly motorCount patterns, so
                                            // every index has a pattern.
                                            Iterator iterator = vibrators.iterator();
                                            while (iterator.hasNext()) {
                                                Object next = iterator.next();
                                                int currentIndex = motorIndex++;
                                                if (currentIndex < 0) {
                                                    J1.p_2.P();
                                                    throw null;
                                                }
                                                Vibrator motor = (Vibrator) next;
                                                RumblePattern pattern = (RumblePattern) ((List) configuredPatterns).get(currentIndex);
                                                int[] amplitudeStep = pattern.amplitudes;
                                                int amplitudeLength = amplitudeStep.length;
                                                int stepIndex = 0;
                                                // A pattern with only zero amplitudes just stops the motor
                                                while (true) {
                                                    if (stepIndex >= amplitudeLength) {
                                                        motor.cancel();
                                                        break;
                                                    }
                                                    // The first nonzero amplitude starts the whole
                                                    // waveform once, with repeat -1, using the shared
                                                    // vibration audio attributes.
                                                    if (amplitudeStep[stepIndex] != 0) {
                                                        AudioAttributes attributes = ControllerRumbleManager.VIBRATION_ATTRIBUTES;
                                                        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern.timings, pattern.amplitudes, -1);
                                                        W1.j_2.d(vibrationEffect, "createWaveform(...)");
                                                        W1.j_2.e(motor, "motor");
                                                        motor.vibrate(vibrationEffect, ControllerRumbleManager.VIBRATION_ATTRIBUTES);
                                                        break;
                                                    }
                                                    stepIndex++;
                                                }
                                            }
                                        } catch (RuntimeException ignored) {
                                            // A runtime failure on any motor stops them all,
                                            // reports FAILED to both the listener and the
                                            // activity, and returns before the stop timer is
                                            // posted or RUNNING is reported.
                                            output.stopAndNotify();
                                            DispatchFunction s = output.stateListener;
                                            if (s != null) {
                                                s.g(JobState.FAILED);
                                            }
                                            activity.mState = JobState.FAILED;
                                            activity.updateStatus();
                                            return;
                                        }
                                        UiTask2 stopTask = new UiTask2(7, output);
                                        Iterator patternIterator = ((Iterable) configuredPatterns).iterator();
                                        if (!patternIterator.hasNext()) {
                                            throw new NoSuchElementException();
                                        }
                                        // Stop after the longest pattern has played
                                        long maxDuration = 0L;
                                        for (long duration : ((RumblePattern) patternIterator.next()).timings) {
                                            maxDuration += duration;
                                        }
                                        while (patternIterator.hasNext()) {
                                            long duration = 0L;
                                            for (long step : ((RumblePattern) patternIterator.next()).timings) {
                                                duration += step;
                                            }
                                            if (maxDuration < duration) {
                                                maxDuration = duration;
                                            }
                                        }
                                        // The delay is the longest pattern plus 30 ms. For a
                                        // system vibrator with amplitude control each pattern sums
                                        // to 0+25+90+25+90+25 = 255 ms, so UiTask2 mode 7 runs on
                                        // output 285 ms later.
                                        output.handler.postDelayed(stopTask, maxDuration + 30L);
                                        DispatchFunction state = output.stateListener;
                                        if (state != null) {
                                            state.g(JobState.RUNNING);
                                        }
                                        nextState = JobState.RUNNING;
                                    }
                                }
                            }
                        }
                        // The SDL, Vibrator and unavailable paths all end here, so the status
                        // shown always matches this attempt unless the failure path has already
                        // returned.
                        activity.mState = nextState;
                        activity.updateStatus();
                    }
                }
                return;
            }

            case 17:
                ((java.util.function.Consumer) target).accept((SettingItem) payload);
                return;

            case 18:
                // Like the other guarded branches, the action runs only while no tool job is
                // running.
                if (!((ToolsActivity) target).running) {
                    ((Runnable) payload).run();
                }
                return;

            case 19:
                ToolsActivity toolsActivity = (ToolsActivity) target;
                // running and the status text are set on the click thread before the task is
                // queued, so a second tap while the job runs is ignored.
                if (!toolsActivity.running) {
                    toolsActivity.running = true;
                    toolsActivity.statusText.setText(2131560068);
                    String log = (String) payload;
                    ToolsActionTask2 runner = new ToolsActionTask2(toolsActivity, log, 0);
                    toolsActivity.executor.execute(runner);
                }
                return;

            default:
                DialogManager dialogManager = (DialogManager) target;
                Context updateContext = dialogManager.activity;
                ExecutorService downloads = AppUpdater.downloadExecutor;
                // Without permission to install packages, a tracked dialog is shown whose positive
                // button goes to ModeSelectListener in mode 1. The install is not started.
                if (!updateContext.getPackageManager().canRequestPackageInstalls()) {
                    AlertDialog manager = new DialogBuilder(updateContext)
                       .setTitle(2131560057)
                       .setMessage(2131560048)
                       .setPositiveButton(2131560046, new ModeSelectListener(dialogManager, 1))
                       .setNegativeButton(2131558914, null).create();
                    dialogManager.trackDialog(manager);
                    manager.show();
                } else {
                    AlertDialog dialog = (AlertDialog) payload;
                    // With permission, the open dialog is locked: the positive button is disabled,
                    // it cannot be cancelled, and it shows a progress message while the install
                    // task runs.
                    dialog.getButton(-1).setEnabled(false);
                    DialogUtils.setDialogCancelable(dialog, false);
                    dialog.setMessage(updateContext.getString(2131560049));
                    DialogResultHandler onResult = new DialogResultHandler(dialogManager, dialog, 2);
                    AppUpdater helper = dialogManager.helper;
                    // helper.task is replaced with a handler bound to this dialog, and the install
                    // task carries the freshly incremented generation number.
                    helper.task = onResult;
                    long id = helper.generation.incrementAndGet();
                    UpdateInstallTask installTask = new UpdateInstallTask(helper, id, 2);
                    AppUpdater.downloadExecutor.execute(installTask);
                }
                return;
        }
    }
}
