/*
 * Runs a stepwise first-run setup screen that goes from LANGUAGE to SUMMARY. rebuildPage turns the
 * current step into option items for contentView and buttons for the sidebar. All background work
 * goes through runTask, which sets busy, disables the option buttons, takes a fresh taskCounter
 * token and hands an IoTask2 and a completion SetupStepTask to the single-thread executor. The
 * flags busy, ready, loadingUri and pendingItems gate every input path (keys, back, sidebar
 * actions and activity results), so most handlers return early while a task runs or a pending list
 * waits for an answer. onDestroy bumps the counter and sets cancelled.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InitialSetupActivity extends TvAwareActivity {
    /**
     * One worker thread runs tasks in the order they were submitted; the busy flag already keeps
     * it to one task at a time.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(4));
    /**
     * Set by handleBack during a URI load and by onDestroy, and cleared at the start of each
     * importFromUri.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    // Console language id, locale tag and console language name
    public static final String[][] languageTable = {{"1","en","English"},{"2","ja","Japanese"},{"3","de","German"},{"4","fr","French"},{"5","es","Spanish"},{"6","it","Italian"},{"7","ko","Korean"},{"8","zh-Hant","TChinese"},{"9","pt","Portuguese"},{"11","pl","Polish"},{"12","ru","Russian"},{"13","sv","Swedish"},{"14","tr","Turkish"},{"15","nb","Norwegian"},{"16","nl","Dutch"},{"17","zh-Hans","SChinese"}};
    public Context appContext;
    public CredentialStore storageHelper;
    public SetupOptionsLayout contentView;
    public SidebarLayout actionBar;
    /**
     * The enum ordinal drives the switch in rebuildPage, so the order of steps must match its
     * cases.
     */
    public SetupStep currentStep = SetupStep.LANGUAGE;
    public ParseState prefs = new ParseState();
    public String statusText = "";
    public boolean ready, busy, registered, loadingUri;
    /**
     * volatile so that the write in onDestroy is seen by any thread that reads the flag.
     */
    public volatile boolean destroyed;
    /**
     * Non-null while a list waits for confirmation (A or the first sidebar button) or dismissal
     * (back), and most navigation is refused meanwhile.
     */
    public List pendingItems;
    public int taskCounter;

    /**
     * Builds an unselected ItemAction from two string resources.
     */
    public final ItemAction item(String id, int titleRes, int summaryRes, String iconKey, Runnable action) {
        return new ItemAction(id, getString(titleRes), getString(summaryRes), iconKey, false, action);
    }

    /**
     * Checks run in priority order: stop a URI load, ignore input while busy, leave setup if not
     * ready, dismiss a pending list, leave setup on the first step, else go back one step. For
     * example, on ordinal 3 the target becomes stepAt(2).
     */
    public final void handleBack() {
        // This check must come before the busy check, because an import runs as a busy task and
        // would otherwise swallow the back press.
        if (loadingUri) { cancelled.set(true); return; }
        if (busy) return;
        if (!ready) { cancelSetup(); return; }
        if (pendingItems != null) {
            runTask(new SetupStepTask(this, 12), new SetupStepTask(this, 13));
            return;
        }
        if (currentStep == SetupStep.LANGUAGE) { cancelSetup(); return; }
        final SetupStep previous = SetupStep.values()[currentStep.ordinal() - 1];
        // The status is cleared so that a message from this page does not carry over to the
        // previous one.
        statusText = "";
        runTask(new TaskRunner(13, this, previous), new SetupStepTask(this, 4));
    }

    // Gamepad: B/back goes back, A/enter selects, Y advances, X pages or cancels, L1/R1 turn pages
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Keys pass to default handling while a dialog or the sidebar menu is open, so those get
        // the input.
        if (DialogStack.hasDialogs(this) || actionBar == null || actionBar.isMenuOpen()) return super.dispatchKeyEvent(event);
        int key = event.getKeyCode();
        if (key == KeyEvent.KEYCODE_BUTTON_B || key == KeyEvent.KEYCODE_BACK || key == KeyEvent.KEYCODE_ESCAPE) {
            // Acts only on the release action and ignores canceled events, so one press fires
            // once.
            if (event.getAction() == 1 && !event.isCanceled()) handleBack();
        } else if (key == KeyEvent.KEYCODE_BUTTON_A || key == KeyEvent.KEYCODE_ENTER) {
            // A is still consumed when ignored, so it never falls through to default handling.
            if (event.getAction() != 1 || event.isCanceled() || busy) return true;
            List items = pendingItems;
            // Without a pending list, A clicks the selected option; with one, A commits the list
            // through TaskRunner 12.
            if (items == null) { contentView.clickSelected(); return true; }
            runTask(new TaskRunner(12, this, items), new SetupStepTask(this, 3));
        } else if (key == KeyEvent.KEYCODE_BUTTON_Y) {
            if (event.getAction() == 1 && !event.isCanceled()) goNextStep();
        } else if (key == KeyEvent.KEYCODE_BUTTON_X) {
            if (event.getAction() != 1 || event.isCanceled() || busy) return true;
            // With several pages X moves forward one page; with one page it leaves setup.
            if (contentView.pageCount > 1) contentView.changePage(1);
            else cancelSetup();
        } else if (key == KeyEvent.KEYCODE_BUTTON_L1 || key == KeyEvent.KEYCODE_BUTTON_R1) {
            // L1 turns back one page and R1 forward one page, and only when more than one page
            // exists.
            if (event.getAction() == 1 && !event.isCanceled() && !busy && contentView.pageCount > 1) contentView.changePage(key == KeyEvent.KEYCODE_BUTTON_L1 ? -1 : 1);
        } else {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * Uses request code 27053, whose result makes onActivityResult reload the state once setup is
     * ready and idle.
     */
    public final void startActivityIfAllowed(Intent intent) {
        if (!busy) startActivityForResult(intent, 27053);
    }

    @Override 
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a 27052 result, if all-files access is now granted, requestStorageAccess runs again
        // and goes on to the folder picker.
        if (requestCode == 27052) {
            if (Environment.isExternalStorageManager()) requestStorageAccess();
            return;
        }
        if (requestCode == 27053) {
            if (ready && !busy) refreshState();
            return;
        }
        // Only a 27051 result with the expected result code and a non-null data URI reaches
        // UriPermissionTask.
        if (requestCode != 27051 || resultCode != -1 || data == null || data.getData() == null) return;
        Uri uri = data.getData();
        runTask(new UriPermissionTask(this, uri, 0), new SetupStepTask(this, 5));
    }

    /**
     * Without external-storage-manager access, shows a dialog and stops. With access, opens the
     * document tree picker under 27051. A RuntimeException such as a missing handler activity
     * shows an error dialog.
     */
    public final void requestStorageAccess() {
        try {
            if (!Environment.isExternalStorageManager()) {
                new DialogBuilder(this)
                        .setTitle(2131559767)
                        .setMessage(2131559793)
                        .setPositiveButton(2131559058, new DialogClickListener6(7, this))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                return;
            }
            startActivityForResult(new Intent("android.intent.action.OPEN_DOCUMENT_TREE").addFlags(65), 27051);
        } catch (RuntimeException e) {
            new DialogBuilder(this)
                    .setTitle(2131559564)
                    .setMessage(2131559562)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    /**
     * Matches either the id column or the English-name column and returns that locale's name in
     * its own language. For example "2" and "Japanese" both give the "ja" name. An unmatched value
     * such as "10" comes back unchanged.
     */
    public static String resolveLanguageName(String value) {
        for (String[] entry : languageTable) {
            if (entry[0].equals(value) || entry[2].equals(value)) {
                Locale loc = Locale.forLanguageTag(entry[1]);
                return loc.getDisplayName(loc);
            }
        }
        return value;
    }

    /**
     * Chooses the title, description, header and items from the step ordinal, where default is the
     * last (summary) step. Puts any statusText before the header, then syncs the sidebar through
     * refreshButtons.
     */
    public final void rebuildPage() {
        int title, data;
        String header = "";
        List items = new ArrayList();
        switch (currentStep.ordinal()) {
            case 0:
                title = 2131559573; data = 2131559572;
                String systemKey = "";
                items.add(new ItemAction("language:system", getString(2131559816), getString(2131559542), "language", systemKey.equals(prefs.label), new SetupAction(this, 6)));
                // Locale tags come from a resource array and are sorted by the ValueExtractor(20)
                // key.
                List<String> languageKeys = new ArrayList<>(Arrays.asList(getResources().getStringArray(2130771978)));
                languageKeys.sort(Comparator.comparing(new ValueExtractor(20)));
                for (String key : languageKeys) {
                    Locale locale = Locale.forLanguageTag(key);
                    String localizedName = locale.getDisplayName(locale);
                    String systemName = locale.getDisplayName(getResources().getConfiguration().getLocales().get(0));
                    // The second line shows the name in the system's first locale only when it
                    // differs; the item counts as selected when its key matches prefs.label,
                    // ignoring case.
                    items.add(new ItemAction("language:" + key, localizedName, localizedName.equals(systemName) ? "" : systemName, "", key.equalsIgnoreCase(prefs.label), new SetupStepRunnable(this, key, 0)));
                }
                header = getString(2131559571);
                break;
            case 1:
                title = 2131559599; data = 2131559598;
                items.add(item("privacy", 2131559582, 2131559543, "chart", new SetupAction(this, 13)));
                header = getString(prefs.enabled ? (prefs.selected ? 2131559581 : 2131559580) : 2131559583);
                break;
            case 2:
                title = 2131559555; data = 2131559554;
                // Builds one item per table row; an item is selected when its resolved name equals
                // prefs.subtitle.
                for (String[] entry : languageTable) {
                    String code = entry[0];
                    Locale locale = Locale.forLanguageTag(entry[1]);
                    String consoleName = resolveLanguageName(code);
                    String systemName = locale.getDisplayName(getResources().getConfiguration().getLocales().get(0));
                    items.add(new ItemAction("console:" + code, consoleName, consoleName.equals(systemName) ? "" : systemName, "", consoleName.equals(prefs.subtitle), new SetupStepRunnable(this, code, 1)));
                }
                // When no console language is stored yet, the header shows a default string in its
                // place.
                header = getString(2131559557, prefs.subtitle.isEmpty() ? getString(2131559597) : prefs.subtitle);
                break;
            case 3:
                title = 2131559585; data = 2131559584;
                items.add(item("profiles", 2131559587, 2131559544, "user", new SetupAction(this, 14)));
                items.add(item("backup", 2131559570, 2131559541, "folder", new SetupAction(this, 15)));
                header = getProfileSummary();
                break;
            case 4:
                title = 2131559576; data = 2131559575;
                items.add(item("folder", 2131559553, 2131559539, "folder", new SetupAction(this, 16)));
                header = getString(2131559568, prefs.position);
                break;
            case 5:
                title = 2131559560; data = 2131559558;
                items.add(item("drivers", 2131559561, 2131559537, "driver", new SetupAction(this, 17)));
                items.add(new ItemAction("system", getString(2131558735), getString(2131559547), "screen", prefs.visible, new SetupAction(this, 18)));
                header = getString(2131559557, prefs.title);
                break;
            case 6:
                items.add(item("touch", 2131559856, 2131559548, "touch", new SetupAction(this, 7)));
                items.add(item("hud", 2131558707, 2131559540, "chart", new SetupAction(this, 0)));
                items.add(item("rumble", 2131559422, 2131559545, "controls", new SetupAction(this, 8)));
                items.add(item("shortcuts", 2131558538, 2131559546, "controls", new SetupAction(this, 10)));
                items.add(item("favorites", 2131559282, 2131559538, "pin", new SetupAction(this, 11)));
                title = 2131559566; data = 2131559565;
                break;
            default:
                // The summary header stacks the profile, position and title lines.
                header = getProfileSummary() + "\n" + getString(2131559568, prefs.position) + "\n" + getString(2131559557, prefs.title);
                items.add(item("backup", 2131559570, 2131559541, "folder", new SetupAction(this, 12)));
                title = 2131559595; data = 2131559594;
                break;
        }
        // The status text gets its own line above the header.
        String statusLine = statusText.isEmpty() ? header : statusText + "\n" + header;
        contentView.bindStep(currentStep.ordinal(), getString(title), getString(data), statusLine, items);
        refreshButtons();
    }

    /**
     * Offers three button sets. While busy there is a single button, enabled only during a URI
     * load so only an import can be cancelled. With a pending list there are two buttons.
     * Otherwise there are four buttons, three of which wait for ready.
     */
    public final void refreshButtons() {
        if (actionBar == null || destroyed) return;
        if (busy) {
            actionBar.setItems(new int[]{2131099670}, new String[]{getString(loadingUri ? 2131559552 : 2131559551)}, new Runnable[]{new SetupAction(this, 9)}, new boolean[]{loadingUri});
        } else if (pendingItems != null) {
            actionBar.setItems(new int[]{2131099669, 2131099670}, new String[]{getString(2131559549), getString(2131559552)}, new Runnable[]{new SetupAction(this, 1), new SetupAction(this, 2)}, new boolean[]{true, true});
        } else {
            // On SUMMARY the advance button uses a different label.
            boolean finalStep = currentStep == SetupStep.SUMMARY;
            actionBar.setItems(new int[]{2131099669, 2131099673, 2131099670, 2131099672}, new String[]{getString(2131558921), getString(finalStep ? 2131559567 : 2131559556), getString(currentStep == SetupStep.LANGUAGE ? 2131559574 : 2131559551), getString(contentView.pageCount > 1 ? 2131559578 : 2131559574)}, new Runnable[]{new SetupAction(this, 3), new SetupAction(this, 4), new SetupAction(this, 9), new SetupAction(this, 5)}, new boolean[]{ready, ready, true, ready});
        }
    }

    /**
     * Ignored while busy, not ready or holding a pending list. SUMMARY runs the finishing tasks 14
     * and 1; any other step moves forward one ordinal.
     */
    public final void goNextStep() {
        if (busy || !ready || pendingItems != null) return;
        if (currentStep == SetupStep.SUMMARY) {
            runTask(new SetupStepTask(this, 14), new SetupStepTask(this, 1));
        } else {
            final SetupStep next = SetupStep.values()[currentStep.ordinal() + 1];
            statusText = "";
            runTask(new TaskRunner(13, this, next), new SetupStepTask(this, 4));
        }
    }

    /**
     * A negative priority gives a default text, 0 gives one string, and a positive value gives
     * another string that is formatted with the count, for example 3.
     */
    public final String getProfileSummary() {
        if (prefs.priority < 0) return getString(2131559597);
        return getString(prefs.priority == 0 ? 2131559588 : 2131559586, prefs.priority);
    }

    /**
     * Reloads the state through tasks 0 and 2 unless the activity is destroyed, busy or holding a
     * pending list.
     */
    public final void refreshState() {
        if (destroyed || busy || pendingItems != null) return;
        runTask(new SetupStepTask(this, 0), new SetupStepTask(this, 2));
    }

    /**
     * Refused during a task or with a pending list. Otherwise sets the shared cancelled flag,
     * returns RESULT_CANCELED and finishes.
     */
    public final void cancelSetup() {
        if (busy || pendingItems != null) return;
        PermissionHelper.setupCancelled = true; setResult(Activity.RESULT_CANCELED); finish();
    }

    public final void importFromUri(Uri pickedUri) {
        // loadingUri lets back and the busy button cancel the import, and cancelled is reset so
        // that an earlier cancel does not stop this run.
        loadingUri = true; cancelled.set(false); statusText = "";
        // Replaces the page with a loading message and no items while the import runs.
        contentView.bindStep(currentStep.ordinal(), getString(2131559576), getString(2131559592), "", Collections.EMPTY_LIST);
        runTask(new UriPermissionTask(this, pickedUri, 1), new SetupStepTask(this, 6));
    }

    // Runs the task on the executor with a token that later calls can outdate
    public final void runTask(IoTask2 io, SetupStepTask done) {
        // A request that arrives during a task is dropped, not queued.
        if (destroyed || busy) return;
        busy = true;
        for (Button button : (ArrayList<Button>) contentView.optionButtons) button.setEnabled(false);
        // Pre-increment, so the first task gets token 1 and each later call or onDestroy outdates
        // every earlier token.
        final int token = ++taskCounter;
        // Called after busy is set so the sidebar switches to its busy layout.
        refreshButtons();
        executor.execute(new DispatchRunnable5(this, io, token, done, 5));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locking the class makes the flag reset and the count increment one step for other code
        // that locks it.
        synchronized (PermissionHelper.class) {
            PermissionHelper.finishPending = false;
            PermissionHelper.instanceCount.incrementAndGet();
        }
        // Records the increment so that onDestroy decrements only when it happened.
        registered = true;
        appContext = getApplicationContext();
        storageHelper = new CredentialStore(appContext, 1);
        actionBar = new SidebarLayout(this, getString(2131559596), new SetupAction(this, 9), true);
        actionBar.titleBar.setVisibility(8); actionBar.backEnabled = new FeatureFlagSupplier(2);
        contentView = new SetupOptionsLayout(this, new SetupAction(this, 20));
        actionBar.bodyLayout.addView(contentView, new LinearLayout.LayoutParams(-1, -1));
        // A placeholder page shows until the initial load task, fed the saved state, completes.
        contentView.bindStep(0, getString(2131559596), getString(2131559577), "", Collections.EMPTY_LIST);
        refreshButtons();
        runTask(new TaskRunner(14, this, savedInstanceState), new SetupStepTask(this, 11));
    }

    @Override public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On WELCOME, reloads when the cached consent flags no longer match AnonymousStatistics,
        // for example after consent changed while focus was away.
        if (hasFocus && ready && !busy && currentStep == SetupStep.WELCOME && (prefs.enabled != AnonymousStatistics.isConsentRecorded(appContext) || prefs.selected != AnonymousStatistics.hasConsent(appContext))) {
            refreshState();
        }
    }

    @Override public final void onResume() { super.onResume(); if (ready && !busy) refreshState(); }
    @Override public final void onBackPressed() { handleBack(); }
    /**
     * destroyed is set first so that runTask and refreshButtons stop. The counter bump outdates
     * the running token, and shutdown accepts no new tasks. The decrement goes through
     * DecrementClamp only if onCreate counted this instance.
     */
    @Override public final void onDestroy() { destroyed = true; ++taskCounter; cancelled.set(true); executor.shutdown(); if (registered) PermissionHelper.instanceCount.updateAndGet(new DecrementClamp()); super.onDestroy(); }
}
