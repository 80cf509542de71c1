/*
 * A single Runnable whose int action picks one of many small tasks across the launcher, emulator,
 * settings and netplay screens, with target, first and second as that task's arguments. Some cases
 * do blocking work on the calling thread and then hand the result back through runOnUiThread or a
 * main-thread Handler. Others run on the UI thread and rebuild views or show dialogs. Several
 * cases chain: case 2 posts a new instance with action 3, and the tiles built in showFavorites
 * bind instances with action 24. Every case casts the three objects to the types it expects, so
 * each creator must pass the types that match its action code.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.function.Supplier;

import org.json.JSONObject;

public final class DispatchRunnable4 implements Runnable {
    /**
     * Selects the switch case in run(); any value outside 0 to 28 falls to the default branch.
     */
    public final int action;
    /**
     * Meaning and type depend on action, for example an activity, a helper object or a
     * PendingResult; each case casts it on use.
     */
    public final Object target;
    public final Object first;
    public final Object second;

    /**
     * The action code is the last constructor argument even though it is the first field, so call
     * sites read as (target, first, second, code).
     */
    public DispatchRunnable4(Object target, Object first, Object second, int action) {
        this.action = action;
        this.target = target;
        this.first = first;
        this.second = second;
    }

    /**
     * Rebuilds the quick-favorites screen after a load: target is the activity, first the loaded
     * FavoritesState (may be null), second an error (may be null). The state is kept even on
     * error, so a failed reload with no new state redraws the previously loaded favorites and then
     * shows the error dialog on top.
     */
    private void showFavorites() {
        QuickFavoritesActivity service = (QuickFavoritesActivity) this.target;
        FavoritesResult proxy = (FavoritesResult) this.first;
        Exception encoder = (Exception) this.second;
        // The load finishes asynchronously, so the activity may already be closed or torn down;
        // touching its views then would act on a dead window.
        if (service.destroyed || service.isFinishing() || service.isDestroyed()) {
            return;
        }
        service.busy = false;
        service.menu.bodyLayout.setEnabled(true);
        // A null result leaves service.favorites unchanged rather than clearing it.
        if (proxy != null) {
            service.favorites = proxy;
        }
        service.menu.setCurrentTag("quick-favorites");
        service.menu.bodyLayout.removeAllViews();
        service.clickTarget = null;
        // When nothing has ever loaded, the content area stays empty and only the selection state
        // is refreshed; an error dialog may still follow below.
        if (service.favorites == null) {
            service.updateMenu();
        } else {
            String targetFile = service.getIntent().getStringExtra("game_name");
            // A titleId of 0 replaces the game name with a fixed string resource; otherwise a
            // missing or empty game_name extra falls back to the formatted title id.
            if (service.titleId == 0) {
                targetFile = service.getString(2131559274);
            } else if (targetFile == null || targetFile.isEmpty()) {
                targetFile = SettingsTransfer.formatTitleId(service.titleId);
            }
            ViewGroup readFully = SettingsTransfer.createRow(service);
            // Picks one of three format strings: one for titleId 0, one when the favorites are
            // inherited, otherwise a third, each formatted with targetFile.
            String inflater = service.getString(service.titleId == 0 ? 2131559275 : (service.favorites.flag ? 2131559277 : 2131559271), targetFile);
            TextView kind = SettingsTransfer.createLabel(service, inflater, 13, -4669252, false);
            kind.setMaxLines(2);
            readFully.addView(kind, new LinearLayout.LayoutParams(0, -2, 1.0f));
            // The inherit button exists only for a specific title and is disabled while the
            // favorites are already inherited.
            if (service.titleId != 0) {
                Button request = SettingsTransfer.createButton(service, service.getString(2131559283), false);
                request.setTextSize(12.0f);
                request.setEnabled(!service.favorites.flag);
                request.setOnClickListener(new ClickActionListener(9, service));
                request.setOnFocusChangeListener(new FocusHandler(2, service, null));
                AccessibilityUtil.bindAction(request, "inherit", new DeferredAction(14, service, request));
                readFully.addView(request, new LinearLayout.LayoutParams(-2, -2));
            }
            service.menu.bodyLayout.addView(readFully, SettingsTransfer.createLayoutParams(service, -2, 8));
            TileLayout tileLayout = new TileLayout(service);
            tileLayout.spacing = SettingsTransfer.dpToPx(service, 8.0f);
            // Copies the saved order so that appending the remaining reasons below never modifies
            // favorites.order.
            ArrayList arrayList = new ArrayList(service.favorites.items);
            // Appends every OverlayToggle not already saved, in enum order; for example, saved order
            // [B] with values A, B, C gives the tile order B, A, C.
            for (OverlayToggle pauseReason : OverlayToggle.values()) {
                if (!arrayList.contains(pauseReason)) {
                    arrayList.add(pauseReason);
                }
            }
            // The list holds every enum value, so index 0 exists whenever OverlayToggle has at least
            // one value; the default selection is the first saved favorite, or the first enum
            // value when none are saved.
            if (service.currentItem == null) {
                service.currentItem = (OverlayToggle) arrayList.get(0);
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                OverlayToggle value = (OverlayToggle) it.next();
                // indexOf gives the position in the saved order, or -1 for reasons not saved; a
                // reason at index 0 is labelled with the number 1, and unsaved ones use a
                // different unnumbered format.
                int secondsRemaining = service.favorites.items.indexOf(value);
                String message = secondsRemaining >= 0 ? service.getString(2131559280, Integer.valueOf(secondsRemaining + 1), service.getString(value.labelResId)) : service.getString(2131559268, service.getString(value.labelResId));
                // The boolean passed to createButton is true only for reasons that are in the
                // saved order.
                Button session = SettingsTransfer.createButton(service, message, secondsRemaining >= 0);
                session.setAutoSizeTextTypeUniformWithConfiguration(11, 16, 1, 2);
                session.setMaxLines(3);
                session.setMinimumHeight(0);
                session.setMinHeight(0);
                int padding = SettingsTransfer.dpToPx(service, 6.0f);
                session.setPadding(padding, padding, padding, padding);
                session.setOnClickListener(new ClickDispatcher(13, service, value));
                session.setOnFocusChangeListener(new FocusHandler(2, service, value));
                // Each tile binds an action-24 instance, which records this reason and button as
                // the selection and calls updateSelection.
                AccessibilityUtil.bindAction(session, value.key, new DispatchRunnable4(service, value, session, 24));
                tileLayout.addView(session);
                // Only the tile matching the current selection becomes the focus target, so after
                // a rebuild focus returns to the same reason.
                if (value == service.currentItem) {
                    service.clickTarget = session;
                }
            }
            service.menu.bodyLayout.addView(tileLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
            TextView arrowRes = SettingsTransfer.createLabel(service, service.getString(2131559276), 12, -4669252, false);
            arrowRes.setMaxLines(2);
            service.menu.bodyLayout.addView(arrowRes, SettingsTransfer.createLayoutParams(service, -2, 4));
            View focused = service.clickTarget;
            // The focus target is captured now and handed to a DeferredAction posted on
            // tileLayout, so it runs after the views added above, not during this rebuild.
            tileLayout.post(new DeferredAction(15, service, focused));
            service.updateMenu();
        }
        // BackendException errors get a described message; any other exception type gets one
        // generic string.
        if (encoder != null) {
            new DialogBuilder(service).setTitle(2131559282).setMessage(encoder instanceof RowValues ? DialogUtils.describeError(service, encoder) : service.getString(2131559273)).setPositiveButton(17039370, null).show();
        }
    }

    /**
     * Shows the recommended-settings result: target is the UpdateNotifier, first the loading dialog,
     * second the RecommendedSettings2 or null. Nothing happens if the batch can no longer show
     * dialogs or the user already closed the loading dialog.
     */
    private void showRecommendation() {
        UpdateNotifier profileBatch = (UpdateNotifier) this.target;
        if (!profileBatch.canShow()) {
            return;
        }
        AlertDialog builder = (AlertDialog) this.first;
        if (!builder.isShowing()) {
            return;
        }
        // The loading dialog is always dismissed before the result dialog opens, so the two never
        // stack.
        builder.dismiss();
        Context name = profileBatch.activity;
        RecommendedSettings2 analysis = (RecommendedSettings2) this.second;
        // A null profile gets a short dialog with a fixed title, message and one negative button
        // instead of the detailed view.
        if (analysis == null) {
            new DialogBuilder(name).setTitle(2131559357).setMessage(2131559325).setNegativeButton(2131558914, null).show();
        } else {
            Map value;
            LinearLayout intent = SettingsTransfer.createColumn(name);
            int quickLaunchDate = SettingsTransfer.dpToPx(name, 16.0f);
            intent.setPadding(quickLaunchDate, 0, quickLaunchDate, quickLaunchDate);
            intent.addView(SettingsTransfer.createLabel(name, analysis.name, 22, -854541, true));
            // Default status text; it is replaced only when recommendedValues is non-empty and
            // level is one of the three known strings, so "required" with no values still shows
            // the default.
            int statusRes = 2131559317;
            String size = analysis.level;
            if (!analysis.recommendedValues.isEmpty()) {
                if ("required".equals(size)) {
                    statusRes = 2131559319;
                } else if ("experimental".equals(size)) {
                    statusRes = 2131559316;
                } else if ("recommended".equals(size)) {
                    statusRes = 2131559318;
                }
            }
            intent.addView(SettingsTransfer.createLabel(name, name.getString(2131559352, name.getString(statusRes), Integer.valueOf(analysis.profileRevision)), 13, -4669252, false), SettingsTransfer.createLayoutParams(name, -2, 8));
            String count = analysis.reasonKey;
            // reasonKey is looked up as a string resource name; getIdentifier returns 0 when no
            // resource matches, and then the raw reason text is used instead. If neither exists,
            // no reason line is added.
            int login = (count == null || count.isEmpty()) ? 0 : name.getResources().getIdentifier(count, "string", name.getPackageName());
            String key = analysis.reason;
            if (login != 0 || !(key == null || key.isEmpty())) {
                intent.addView(SettingsTransfer.createLabel(name, login != 0 ? name.getString(login) : key, 15, -854541, false));
            }
            // Only the first true flag, in the order managed changes, applied, dismissed, adds its
            // message.
            if (analysis.hasManagedChanges) {
                profileBatch.addMessage(intent, 2131559356, -4669252);
            } else if (analysis.applied) {
                profileBatch.addMessage(intent, 2131559354, -4669252);
            } else if (analysis.dismissed) {
                profileBatch.addMessage(intent, 2131559355, -4669252);
            }
            // This warning depends only on level, unlike statusRes above, which also needs
            // non-empty recommendedValues.
            if ("experimental".equals(size)) {
                profileBatch.addMessage(intent, 2131559313, -13968);
            }
            Map description = analysis.pendingChanges;
            Map title = analysis.conflicts;
            // Both maps empty means there is nothing to change or resolve, and a single message
            // says so.
            if (description.isEmpty() && title.isEmpty()) {
                profileBatch.addMessage(intent, 2131559324, -4669252);
            }
            if (!description.isEmpty()) {
                profileBatch.addMessage(intent, 2131559353, -854541);
                // appliedValues is read in both branches because the conflicts section below also
                // pairs its entries with it.
                value = analysis.appliedValues;
                profileBatch.addEntries(intent, description, value);
            } else {
                value = analysis.appliedValues;
            }
            if (!title.isEmpty()) {
                profileBatch.addMessage(intent, 2131559309, -854541);
                profileBatch.addMessage(intent, 2131559310, -4669252);
                profileBatch.addEntries(intent, title, value);
            }
            profileBatch.addMessage(intent, 2131559322, -4669252);
            // Empty text view placed last in the column and handed to every ChoiceDialogRunner.
            TextView tileSize = SettingsTransfer.createLabel(name, "", 13, -19285, false);
            intent.addView(tileSize);
            AlertDialog.Builder builder2 = new DialogBuilder(name).setTitle(2131559357);
            ScrollView scrollView = new ScrollView(name);
            scrollView.addView(intent);
            AlertDialog argument = builder2.setView(scrollView).setNegativeButton(2131558914, null).create();
            // One-element array used as a mutable flag shared by reference between the runners and
            // the action-17 DeferredAction.
            boolean[] alignIndex = new boolean[]{false};
            // The four arrays are parallel: index i pairs a resource id, a button label, an action
            // and a visibility flag, all handed together to MultiChoiceListener.
            int[] prepareIf = new int[]{2131099669, 2131099670, 2131099672, 2131099673};
            String[] viewHeight = new String[]{name.getString(2131559308), name.getString(2131558914), name.getString(2131559349), name.getString(2131559347)};
            Runnable[] runnableArr = new Runnable[]{new ChoiceDialogRunner(profileBatch, argument, tileSize, alignIndex, analysis, 0), new DeferredAction(17, alignIndex, argument), new ChoiceDialogRunner(profileBatch, argument, tileSize, alignIndex, analysis, 1), new ChoiceDialogRunner(profileBatch, argument, tileSize, alignIndex, analysis, 2)};
            // Index 1 is always visible; index 0 needs pending changes, index 2 needs
            // hasManagedSettings, and index 3 needs conflicts.
            boolean[] visibleCondition = new boolean[]{!description.isEmpty(), true, analysis.hasManagedSettings, !title.isEmpty()};
            // The listener is stored under the dialog in dialogStates, and the show and dismiss
            // listeners are attached before show(), so the first show event reaches them.
            profileBatch.dismissListeners.put(argument, new MultiChoiceListener(argument, prepareIf, runnableArr, viewHeight, visibleCondition));
            argument.setOnShowListener(new DialogShowListener3(profileBatch, argument, 1));
            argument.setOnDismissListener(new DialogDismissListener(3, profileBatch, argument));
            argument.show();
        }
    }

    @Override
    public void run() {
        switch (this.action) {
            case 0:
                // Action 0 builds a single-choice dialog of SDL rumble devices for an Android
                // input device: target is the activity, first the SdlRumble source, second the
                // InputDevice.
                ControlsActivity use = (ControlsActivity) this.target;
                if (use.isFinishing() || use.isDestroyed()) {
                    return;
                }
                SdlRumble deleteAll = (SdlRumble) this.first;
                InputDevice device = (InputDevice) this.second;
                ArrayList devices = deleteAll.listDevices();
                ArrayList map = new ArrayList();
                Iterator walk = devices.iterator();
                while (walk.hasNext()) {
                    InputDeviceInfo scope = (InputDeviceInfo) walk.next();
                    // Only SDL devices with the same vendor and product id as the Android device
                    // are offered.
                    if (scope.vendorId == device.getVendorId() && scope.productId == device.getProductId()) {
                        map.add(scope);
                    }
                }
                W1.w_2 spread = new W1.w_2(0);
                ArrayList spreadItems = spread.a;
                // The first entry is a fixed label; device labels follow it, so list positions are
                // one higher than positions in map.
                spreadItems.add(use.getString(2131559216));
                ArrayList labels = new ArrayList(J1.q_2.Q(map));
                Iterator it = map.iterator();
                while (it.hasNext()) {
                    InputDeviceInfo cmd = (InputDeviceInfo) it.next();
                    // Each label shows the device name with its id in parentheses, which tells
                    // apart identical models.
                    labels.add(cmd.name + " (" + cmd.id + ")");
                }
                spread.b((String[]) labels.toArray(new String[0]));
                // The items array is read from spread.a after spread.b has been called with the
                // device labels.
                String[] items = (String[]) spreadItems.toArray(new String[spreadItems.size()]);
                Iterator it2 = map.iterator();
                // Finds the position in map of the device whose path equals the path saved for
                // this input device's descriptor; if the loop runs out, index becomes -1.
                int index = 0;
                while (true) {
                    if (!it2.hasNext()) {
                        index = -1;
                        break;
                    }
                    InputDeviceInfo targetFile = (InputDeviceInfo) it2.next();
                    String code = targetFile.path;
                    ControlsSettings prefs = use.preferences;
                    String descriptor = device.getDescriptor();
                    JSONObject seekEnabled = prefs.settings.optJSONObject("sdlRumblePaths");
                    // A missing sdlRumblePaths object yields null and a missing descriptor key
                    // yields "" from optString; both end as "".
                    String selectedPath = seekEnabled != null ? seekEnabled.optString(descriptor, "") : null;
                    if (selectedPath == null) {
                        selectedPath = "";
                    }
                    if (W1.j_2.a(code, selectedPath)) {
                        break;
                    }
                    index++;
                }
                // Entry 0 is the "none" option, so device indices shift by one.
                int write = index + 1;
                // Worked example: no saved match gives -1 + 1 = 0, checking the first entry; a
                // match at map index 2 checks entry 3.
                new DialogBuilder(use).setTitle(device.getName()).setSingleChoiceItems((CharSequence[]) items, write, new DialogClickListener3(use, device, map, 7)).setNegativeButton(17039360, null).show();
                break;
            case 1:
                GameIcons owner = (GameIcons) this.target;
                // Results that arrive after GameIcons is closed, or while no listener is set, are
                // dropped.
                if (!owner.closed && owner.listener != null) {
                    owner.listener.accept((String) this.first, (Boolean) this.second);
                }
                break;
            case 2:
                GameIcons dest = (GameIcons) this.target;
                // Action 2 runs the bitmap supplier on the current thread, then posts action 3 to
                // the main handler with the same key and the result, which may be null.
                Bitmap loaded = (Bitmap) ((Supplier) this.first).get();
                dest.mainHandler.post(new DispatchRunnable4(dest, (String) this.second, loaded, 3));
                break;
            case 3:
                GameIcons request = (GameIcons) this.target;
                // The pending waiters for the key are removed before the closed and null checks,
                // so the entry is cleared even when the result is discarded.
                List remove = (List) request.pending.remove((String) this.first);
                if (!request.closed && remove != null) {
                    Bitmap bitmapImage = (Bitmap) this.second;
                    if (bitmapImage != null) {
                        Iterator it3 = remove.iterator();
                        while (it3.hasNext()) {
                            ViewRefs localLocale = (ViewRefs) it3.next();
                            ImageView view = (ImageView) localLocale.iconRef.get();
                            View profileIso = (View) localLocale.labelRef.get();
                            // The tag check skips image views that now show a different key; only
                            // views still tagged with this key receive the bitmap.
                            if (view != null && ((String) this.first).equals(view.getTag())) {
                                view.setImageBitmap(bitmapImage);
                                if (profileIso != null) {
                                    // 4 is View.INVISIBLE, so the placeholder keeps its space in
                                    // the layout while the icon shows.
                                    profileIso.setVisibility(4);
                                }
                            }
                        }
                    }
                }
                break;
            case 4:
                // Action 4 loads game settings off the UI thread: target is the activity, first a
                // Button and second a Bundle, both passed through to the UI-thread continuation.
                GameSettingsActivity source = (GameSettingsActivity) this.target;
                Button customTarget = (Button) this.first;
                Bundle uploadFile = (Bundle) this.second;
                try {
                    String decryptMul = source.getIntent().getStringExtra("game_path");
                    int titleIdExtra = EmulatorUtils.getTitleIdExtra(source.getIntent());
                    // Scope is resolved in order: global scope uses id 0, then a title id from the
                    // intent, and only then the game file's metadata.
                    if (source.isGlobalScope) {
                        source.gameSettings = new GameSettings(source, 0);
                    } else if (titleIdExtra != 0) {
                        source.gameSettings = new GameSettings(source, titleIdExtra);
                    } else {
                        File setEnabledSafe = decryptMul.startsWith("content://") ? EmulatorUtils.resolveContentFile(source, Uri.parse(decryptMul)) : new File(decryptMul);
                        int[] metadata = GameIcons.metadataNative(null, setEnabledSafe.getAbsolutePath());
                        // A null, empty or zero first metadata value means no title id could be
                        // read, and it is raised as an IOException with a string-resource message.
                        if (metadata == null || metadata.length == 0 || metadata[0] == 0) {
                            throw new IOException(source.getString(2131559067));
                        }
                        source.gameSettings = new GameSettings(source, metadata[0]);
                        int titleId = metadata[0];
                    }
                    String[][] strArr = source.gameSettings.readEntries();
                    // Both outcomes return to the UI thread: TaskRunnable2 action 6 with the
                    // entries, or BackgroundRunnable action 28 with the exception.
                    source.runOnUiThread(new TaskRunnable2(source, strArr, customTarget, uploadFile, 6));
                } catch (Exception e) {
                    source.runOnUiThread(new BackgroundRunnable(28, source, e));
                }
                break;
            case 5:
                // Action 5 finishes launcher startup: first is the saved instance state (null on a
                // fresh start) and second the legacy import result, or its failure wrapped by DeferredAction 0.
                LauncherActivity seed = (LauncherActivity) this.target;
                if (seed.isFinishing() || seed.isDestroyed()) {
                    return;
                }
                Bundle bundleSet = (Bundle) this.first;
                // The patch catalog starts only on a fresh start, and compareAndSet lets just one
                // caller per process start it while running stays true.
                if (bundleSet == null && PatchCatalog.busy.compareAndSet(false, true)) {
                    PatchCatalog patchCatalog = new PatchCatalog(seed);
                    Runnable st = new DispatchRunnable3(27, patchCatalog);
                    PatchCatalog.executor.execute(st);
                }
                seed.games = new GameLibrary(seed, 3);
                seed.folderWatcher = new GameDirectoryWatcher(seed, new AliasMerger(3, seed));
                seed.gameIcons = new GameIcons(seed);
                seed.gameIcons.listener = new ResultHandler(1, seed);
                seed.androidSettings = seed.getSharedPreferences("android_settings", 0);
                seed.profileBatch = new UpdateNotifier(seed, new LauncherReadyCheck(seed, 0), new UiActionRunner(2));
                // Saved state is restored before initViews so the views are built with the
                // restored query, flags and nested bundles.
                if (bundleSet != null) {
                    seed.setupOffered = bundleSet.getBoolean("setup_offered");
                    seed.setupInFlight = bundleSet.getBoolean("setup_in_flight");
                    seed.showingSettings = bundleSet.getBoolean("showing_settings");
                    seed.settingsDashboardState = bundleSet.getBundle("settings_dashboard");
                    seed.libraryNavigationState = bundleSet.getBundle("library_navigation");
                    seed.query = bundleSet.getString("query", "");
                    seed.relocateId = bundleSet.getString("relocate_id");
                }
                seed.initViews();
                DialogManager downloadController = new DialogManager(seed, new LauncherReadyCheck(seed, 1));
                seed.downloadController = downloadController;
                seed.announcementManager = new AnnouncementManager(seed, new LauncherReadyCheck(seed, 1), new DialogTask2(downloadController, 0));
                IntentFilter intentFilter = new IntentFilter(DialogUtils.getCompatibilityFinishedAction(seed));
                // receiverRegistered records that compatibilityReceiver is now registered.
                A1.f_2.y(seed, seed.compatibilityReceiver, intentFilter);
                seed.receiverRegistered = true;
                // The metro_page extra is honoured only on a fresh start, so recreating the
                // activity does not reopen the page.
                if (bundleSet == null && seed.getIntent().hasExtra("metro_page")) {
                    seed.openPage(seed.getIntent().getStringExtra("metro_page"));
                }
                seed.refreshLibrary();
                Object result = this.second;
                if (result instanceof RecommendedSettingsManager && ((RecommendedSettingsManager) result).target instanceof Exception) {
                    Toast.makeText(seed, 2131559448, 1).show();
                }
                // Startup runs only if it is still pending and the launcher is not busy; otherwise
                // it waits for a later trigger.
                if (seed.startupPending && !seed.isBusy()) {
                    seed.runStartup();
                }
                Window resource = seed.getWindow();
                resource.getDecorView().post(new OnDismiss(seed, 2));
                break;
            case 6:
                LauncherActivity wrapper = (LauncherActivity) this.target;
                // Action 6 applies per-game stats gathered in the background; refreshing is
                // cleared before the destroyed check, so the flag never stays set.
                wrapper.refreshing = false;
                if (wrapper.isDestroyed()) {
                    return;
                }
                HashMap stats = (HashMap) this.first;
                Iterator it4 = ((ArrayList) wrapper.games.items).iterator();
                while (it4.hasNext()) {
                    GameEntry value = (GameEntry) it4.next();
                    // Stats are keyed by uuid, newline, path, and each value needs at least eight
                    // longs: 0 to 5 become the mapping ints, 6 the compatibility, and 7 is passed
                    // through unchanged.
                    long[] entries = (long[]) stats.get(value.uuid + "\n" + value.path);
                    if (entries != null) {
                        wrapper.games.updateTitleInfo(value, new int[]{(int) entries[0], (int) entries[1], (int) entries[2], (int) entries[3], (int) entries[4], (int) entries[5]}, entries[7]);
                        value.compatibility = (int) entries[6];
                    }
                }
                // Games are saved only when some stats arrived, and the visible list is redrawn
                // only while the settings screen is hidden.
                if (!stats.isEmpty()) {
                    wrapper.games.saveGames(null, null);
                    if (!wrapper.showingSettings) {
                        wrapper.refreshList();
                    }
                }
                // A full library refresh runs when any current game matches the predicate built
                // from the list in second.
                if (((ArrayList) wrapper.games.items).stream().anyMatch(new DuplicatePredicate(4, (ArrayList) this.second))) {
                    wrapper.refreshLibrary();
                }
                // refreshing is checked again after refreshLibrary, so profile updates are handed
                // over only when no new refresh started here.
                if (!wrapper.refreshing && wrapper.profileBatch != null) {
                    wrapper.profileBatch.onUpdatesFetched(wrapper.games.dedupeGames());
                }
                wrapper.gameIcons.load(wrapper.games.dedupeGames(), new OnDismiss(wrapper, 5), false);
                wrapper.updateStatus();
                break;
            case 7:
                // Action 7 runs the task on the current thread and posts either its result or its
                // exception; the other value stays null.
                ProgressCallback progressCallback = (ProgressCallback) this.first;
                BackupActivity backupActivity = (BackupActivity) this.target;
                Object runopt2 = null;
                Exception e2 = null;
                try {
                    runopt2 = progressCallback.call();
                } catch (Exception e3) {
                    e2 = e3;
                }
                backupActivity.runOnUiThread(new TaskRunnable2(backupActivity, runopt2, e2, this.second, 2));
                break;
            case 8:
                ControllerShortcutsActivity activity = (ControllerShortcutsActivity) this.target;
                // Action 8 shows the loaded shortcut bindings; first is an error and second the
                // LookupResult, used only when the error is null.
                if (!activity.destroyed && !activity.isFinishing()) {
                    activity.busy = false;
                    activity.listView.setEnabled(true);
                    Exception e4 = (Exception) this.first;
                    if (e4 == null) {
                        activity.lookup = (LookupResult) this.second;
                        if (activity.lookup != null) {
                            ArrayList itemsList = new ArrayList();
                            // One row per OverlayToggle, in enum order: the label, a newline, then
                            // the first binding whose action matches the reason key, or a fallback
                            // string.
                            for (OverlayToggle payloadBuilder : OverlayToggle.values()) {
                                String actionKey = payloadBuilder.key;
                                BindingEntry ex = null;
                                Iterator it5 = activity.lookup.files.iterator();
                                while (it5.hasNext()) {
                                    BindingEntry candidate = (BindingEntry) it5.next();
                                    if (candidate.action.equals(actionKey)) {
                                        ex = candidate;
                                        break;
                                    }
                                }
                                itemsList.add(activity.getString(payloadBuilder.labelResId) + "\n" + (ex == null ? activity.getString(2131558540) : ControllerShortcutsActivity.joinLabels(ex.buttons)));
                            }
                            // Focus state is saved before the adapter is replaced and restored
                            // after, so the selection survives the rebuild.
                            Bundle runThread = SettingsTransfer.saveFocusState(activity.listView);
                            activity.listView.setAdapter(new ConfigurableListAdapter(activity, activity, itemsList));
                            SettingsTransfer.bindStateRestore(activity.listView, runThread);
                            activity.statusView.setText(activity.lookup.truncated ? 2131558543 : 2131558542);
                            activity.showMenu();
                            break;
                        }
                    } else {
                        Log.w("ControllerShortcuts", "Unable to edit bindings", e4);
                        activity.showMenu();
                        new DialogBuilder(activity).setTitle(2131558538).setMessage(e4 instanceof RowValues ? DialogUtils.describeError(activity, e4) : activity.getString(2131558530)).setPositiveButton(17039370, new CancelClickListener2(2, activity)).show();
                    }
                }
                break;
            case 9:
                EmulatorActivity.handleFailure((EmulatorActivity) this.target, (Exception) this.first, (String) this.second);
                break;
            case 10:
                Runnable onDone = (Runnable) this.second;
                EmulatorActivity.handleExitCode((EmulatorActivity) this.target, (Integer) this.first, onDone);
                break;
            case 11:
                // Action 11 completes shutdown only if the activity still exists: it clears the
                // run flags and removes the callback in first from mainHandler before running the
                // completion in second.
                EmulatorActivity emulatorActivity2 = (EmulatorActivity) this.target;
                if (!emulatorActivity2.isDestroyed()) {
                    emulatorActivity2.exited = true;
                    emulatorActivity2.running = false;
                    emulatorActivity2.shuttingDown = false;
                    emulatorActivity2.handler.removeCallbacks((BackgroundRunnable) this.first);
                    Log.i("xenia", "Android orderly shutdown complete");
                    ((DeferredAction) this.second).run();
                    break;
                }
                break;
            case 12:
                // Action 12 finishes an asynchronous broadcast: result code 1 with the operation's
                // JSON on success, or -1 with a JSON object holding an error message.
                BroadcastReceiver.PendingResult queue = (BroadcastReceiver.PendingResult) this.target;
                Context context = (Context) this.first;
                Intent reader = (Intent) this.second;
                try {
                    String jSONObject2 = GameCommandReceiver.handleOperation(context, reader).toString();
                    queue.setResultCode(1);
                    queue.setResultData(jSONObject2);
                } catch (Exception e6) {
                    Log.e("X360Automation", "Game command failed", e6);
                    JSONObject commitNow = new JSONObject();
                    try {
                        commitNow.put("error", DialogUtils.describeError(context, e6));
                    } catch (Exception ignored) {
                    }
                    String jSONObject = commitNow.toString();
                    queue.setResultCode(-1);
                    queue.setResultData(jSONObject);
                }
                // finish() runs on both paths; the PendingResult must be finished once to complete
                // the broadcast.
                queue.finish();
                break;
            case 13:
                ShortcutManager shortcutManager = (ShortcutManager) this.first;
                ShortcutDelivery delivery = (ShortcutDelivery) this.target;
                // Action 13 pins a home-screen shortcut; when delivery is disabled it only
                // schedules cancellation.
                if (!delivery.enabled.get()) {
                    delivery.scheduleCancel();
                } else {
                    try {
                        ShortcutInfo shortcut = (ShortcutInfo) this.second;
                        Iterator<ShortcutInfo> it8 = shortcutManager.getPinnedShortcuts().iterator();
                        while (it8.hasNext()) {
                            // An already-pinned shortcut with the same id is updated first, and
                            // the pin request below is still made.
                            if (it8.next().getId().equals(shortcut.getId())) {
                                shortcutManager.updateShortcuts(Collections.singletonList(shortcut));
                                break;
                            }
                        }
                        boolean requestPinShortcut = shortcutManager.requestPinShortcut(shortcut, null);
                        Log.d("GameShortcuts", "Home shortcut request returned: " + requestPinShortcut);
                        ToastConsumer consumer = new ToastConsumer(requestPinShortcut);
                        // The pin result or a RuntimeException is wrapped and posted through the
                        // shared main handler as DeferredAction 25.
                        ShortcutDelivery.mainHandler.post(new DeferredAction(25, delivery, consumer));
                    } catch (RuntimeException e7) {
                        AliasMerger aliasMerger = new AliasMerger(2, e7);
                        ShortcutDelivery.mainHandler.post(new DeferredAction(25, delivery, aliasMerger));
                    }
                }
                break;
            case 14:
                GameSourcesActivity recentView = (GameSourcesActivity) this.target;
                Action decodeByteArray = (Action) this.first;
                Object runopt3 = null;
                Exception e8 = null;
                try {
                    runopt3 = decodeByteArray.run();
                } catch (Exception e9) {
                    e8 = e9;
                }
                // Action 14 follows the same pattern as action 7: result or exception, plus the
                // callback in second, go back to the UI thread.
                recentView.runOnUiThread(new TaskRunnable2(recentView, e8, (ResultConsumer) this.second, runopt3, 7));
                break;
            case 15:
                SidebarLayout pageScaffold = (SidebarLayout) this.target;
                // Action 15 forwards the change only while backEnabled returns true; otherwise it
                // is dropped.
                if (pageScaffold.backEnabled.getAsBoolean()) {
                    pageScaffold.onChange.accept(new DeferredAction(6, (TvAwareActivity) this.first, (String) this.second));
                }
                break;
            case 16:
                NetplayActivity handler = (NetplayActivity) this.target;
                // Action 16 confirms with the name in first; the string in second and mode 0 go to
                // KickDialogListener.
                new DialogBuilder(handler).setTitle(2131558993).setMessage(handler.getString(2131558994, (String) this.first)).setPositiveButton(2131558993, new KickDialogListener(handler, (String) this.second, 0)).setNegativeButton(17039360, null).show();
                break;
            case 17:
                NetplayActivity progressBarOn = (NetplayActivity) this.target;
                // Action 17 reads name from a JSON object, and optString yields "" when it is
                // absent; this variant has no title and uses listener mode 1.
                new DialogBuilder(progressBarOn).setMessage(progressBarOn.getString(2131558994, ((JSONObject) this.first).optString("name"))).setPositiveButton(2131558993, new KickDialogListener(progressBarOn, (String) this.second, 1)).setNegativeButton(17039360, null).show();
                break;
            case 18:
                GameLibrary helper = (GameLibrary) this.target;
                JSONObject locale2LangTag = (JSONObject) this.first;
                NetplayTask requestClickImpl = (NetplayTask) this.second;
                try {
                    // Action 18 sends only when a peer session exists; a failed send marks the
                    // pending event and runs the task in second.
                    if (((NetplayClient) helper.items).peerSession != null) {
                        ((NetplayClient) helper.items).peerSession.handleSignal(locale2LangTag);
                    }
                } catch (Exception ignored) {
                    ((NetplayClient) helper.items).pendingEvent = "connection_lost";
                    requestClickImpl.run();
                }
                break;
            case 19:
                ((GuardedConsumer) this.target).accept((Intent) this.first, (Exception) this.second);
                break;
            case 20:
                NetplayService service0 = (NetplayService) this.target;
                String primitive2D = (String) this.first;
                String str1 = (String) this.second;
                try {
                    // Action 20 logs in with the strings in first and second, then requests a
                    // snapshot; errorCode is cleared only on success.
                    ArchiveUtils.loginWithPassword(service0, primitive2D, str1);
                    service0.netplayState.sendAction("snapshot", null);
                    service0.errorCode = "";
                } catch (Exception ex2) {
                    service0.handleError(ex2);
                } finally {
                    // Runs on success and failure alike, so observers always receive the updated
                    // state.
                    service0.readySent = false;
                    service0.publishState();
                }
                break;
            case 21:
                NetplayService service = (NetplayService) this.target;
                String eventName = (String) this.first;
                JSONObject byteArray = (JSONObject) this.second;
                try {
                    // A snapshot replaces all state, so it is reset before the snapshot is
                    // applied.
                    if (eventName.equals("snapshot")) {
                        service.netplayState.pendingEvent = "";
                    }
                    service.netplayState.sendAction(eventName, byteArray);

                    service.errorCode = "";
                    service.timestamp = 0L;
                    // Leaving a session drops launchNonce; errorCode and timestamp are cleared
                    // only when dispatch succeeds.
                    if (eventName.equals("leave")) {
                        service.launchNonce = null;
                    }
                } catch (Exception ex) {
                    service.handleError(ex);
                } finally {
                    service.readySent = false;
                    service.publishState();
                }
                break;
            case 22:
                AchievementsAdapter achievementsAdapter = (AchievementsAdapter) this.target;
                BitmapFactory.Options record = new BitmapFactory.Options();
                // The first decode reads only dimensions, so oversized or unreadable data is
                // rejected before any pixels are allocated.
                record.inJustDecodeBounds = true;
                AchievementItem variant = (AchievementItem) this.first;
                byte[] value1 = variant.iconBytes;
                BitmapFactory.decodeByteArray(value1, 0, value1.length, record);
                Bitmap session = null;
                // Undecodable data leaves the dimensions non-positive; either side over 2048 is
                // also rejected, and in both cases a null bitmap is still posted.
                if (record.outWidth > 0 && record.outHeight > 0 && record.outWidth <= 2048 && record.outHeight <= 2048) {
                    record.inJustDecodeBounds = false;
                    record.inSampleSize = 1;
                    // Doubles the sample size until the longest side fits 128; for 1000 by 600,
                    // 1000/1 and 1000/2 and 1000/4 exceed 128, and 1000/8 = 125 stops at 8.
                    while (Math.max(record.outWidth, record.outHeight) / record.inSampleSize > 128) {
                        record.inSampleSize *= 2;
                    }
                    session = BitmapFactory.decodeByteArray(value1, 0, value1.length, record);
                }
                TaskRunnable2 taskRunnable2 = new TaskRunnable2(achievementsAdapter, variant, session, (ImageView) this.second, 8);
                achievementsAdapter.activity.runOnUiThread(taskRunnable2);
                break;
            case 23:
                PipSettingsActivity activity1 = (PipSettingsActivity) this.target;
                Context entry = (Context) this.first;
                SettingsStorage callable = new SettingsStorage(entry, 1);
                List transform = Collections.emptyList();
                ConfigFileWriter pendingWrite = (ConfigFileWriter) this.second;
                SessionOptions pipState = null;
                Exception loadError = null;
                try {
                    // Action 23 applies any pending write under the PiP lock before reading, so
                    // the returned state already includes it.
                    if (pendingWrite != null) {
                        callable.withPipLock(new ConfigFileWriter(pendingWrite.settings, pendingWrite.owner));
                    }
                    pipState = (SessionOptions) callable.withPipLock(new Callback(10));
                    transform = EmulatorUtils.listLaunchableApps(entry, pipState);
                } catch (Exception ex4) {
                    loadError = ex4;
                    // On failure the error is kept, and the read and app listing are retried once,
                    // so the UI can show current state with the error; a second failure leaves
                    // whatever values were set.
                    try {
                        pipState = (SessionOptions) callable.withPipLock(new Callback(10));
                        transform = EmulatorUtils.listLaunchableApps(entry, pipState);
                    } catch (Exception ignored) {
                    }
                }
                activity1.runOnUiThread(new TaskRunnable2(activity1, pipState, transform, loadError, 10));
                break;
            case 24:
                QuickFavoritesActivity categoryName = (QuickFavoritesActivity) this.target;
                // Action 24 records the tapped reason and its button as the new selection and
                // focus target.
                categoryName.currentItem = (OverlayToggle) this.first;
                categoryName.clickTarget = (Button) this.second;
                categoryName.updateMenu();
                break;
            case 25:
                showFavorites();
                break;
            case 26:
                showRecommendation();
                break;
            case 27:
                UpdateNotifier profileBatch = (UpdateNotifier) this.target;
                // Action 27 reports a failed load inside the loading dialog only while the batch
                // can still show dialogs and that dialog is open.
                if (profileBatch.canShow()) {
                    AlertDialog alertDialog = (AlertDialog) this.first;
                    if (alertDialog.isShowing()) {
                        Exception ex5 = (Exception) this.second;
                        Log.w("RecommendedSettings", "Recommendation loading failed", ex5);
                        // A BackendException is described inside a formatted message; any other
                        // exception shows a generic string.
                        String message2 = ex5 instanceof RowValues ? profileBatch.activity.getString(2131559361, DialogUtils.describeError(profileBatch.activity, ex5)) : profileBatch.activity.getString(2131559320);
                        alertDialog.setMessage(message2);
                        break;
                    }
                }
                break;
            case 28:
                Activity activity3 = (Activity) this.target;
                String str = (String) this.first;
                // Action 28 creates a profile for the name in first, then reads back the profile
                // list.
                RemoteInputBridge.create(activity3, str);
                List profiles = RemoteInputBridge.getProfiles(activity3);
                RemoteProfile remoteProfile = null;
                ListIterator it9 = profiles.listIterator(profiles.size());
                // Search from the end so the most recent matching profile wins.
                while (it9.hasPrevious()) {
                    RemoteProfile ev = (RemoteProfile) it9.previous();
                    if (c2.k_2.E(ev.gamertag, str)) {
                        remoteProfile = ev;
                        break;
                    }
                }
                // remoteProfile stays null when no entry matched; it goes to the main handler as
                // DeferredAction 19 with the request from second.
                RemoteHost.mainHandler.post(new DeferredAction(19, remoteProfile, (RemoteHostProfileRequest) this.second));
                break;
            // Any unknown code sets the text view's text and switches the progress bar to
            // indeterminate.
            default:
                ((TextView) this.target).setText((String) this.first);
                ((ProgressBar) this.second).setIndeterminate(true);
                break;
        }
    }

}
