/*
 * Picture-in-picture settings screen built inside a SidebarLayout. Both loading and saving go
 * through saveInBackground, which sets busy, disables the body and runs a task on a single
 * background thread. It passes a ConfigFileWriter for a save or null for a plain load. While busy,
 * back presses, launches and further saves are refused. buildSettingsView renders the loaded
 * pipSettings and apps as labels and buttons, or else a reload button or an unsupported note, and
 * showMenu refreshes the sidebar items from busy and focusView.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PipSettingsActivity extends TvAwareActivity {
    public static final int FLAGS_NONE = 0;
    /**
     * A single worker thread keeps background loads and saves in submission order; it is shut down
     * in onDestroy.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory(5));
    /**
     * Volatile, so the write made in onDestroy on the main thread is visible to other threads.
     */
    public volatile boolean destroyed;
    public List<AppEntry> apps = Collections.emptyList();
    public boolean busy;
    public SessionOptions pipSettings;
    public View focusView;
    public SidebarLayout menu;

    /**
     * Depth-first: the view is set first, then every descendant, so a whole panel can be disabled
     * or re-enabled with one call.
     */
    public static void setEnabledRecursive(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int index = 0; index < group.getChildCount(); ++index) {
                setEnabledRecursive(group.getChildAt(index), enabled);
            }
        }
    }

    @Override
    public final void onBackPressed() {
        // Back is ignored while a background load or save is running.
        if (!busy) {
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menu = new SidebarLayout(this, getString(2131559145), new PipSettingsRunnable(this, 2), true);
        menu.backEnabled = new EnabledCheck(13, this);
        // With PiP support, settings are loaded first, and the null writer means nothing is saved.
        // Otherwise the view is built straight away and shows only the unsupported note.
        if (EmulatorUtils.supportsPictureInPicture(this)) {
            saveInBackground(null);
        } else {
            buildSettingsView();
        }
    }

    @Override
    public final void onDestroy() {
        destroyed = true;
        executor.shutdown();
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Returning to the screen reloads only once settings have been loaded and nothing is
        // running or showing a dialog.
        if (menu != null && pipSettings != null && !busy && !DialogStack.hasDialogs(this)) {
            saveInBackground(null);
        }
    }

    public final boolean canLaunch() {
        // Actions may start only when idle, not destroyed, with no dialogs shown and the sidebar
        // menu closed.
        return !busy && !destroyed && !DialogStack.hasDialogs(this) && !menu.isMenuOpen();
    }

    public final void saveInBackground(ConfigFileWriter writer) {
        // A call made while busy is dropped rather than queued.
        if (!busy && !destroyed) {
            busy = true;
            // busy is set before showMenu runs, so the sidebar items are shown disabled along with
            // the body.
            setEnabledRecursive(menu.bodyLayout, false);
            showMenu();
            // Until settings have been loaded, the body is replaced by a single waiting label.
            if (pipSettings == null) {
                menu.bodyLayout.removeAllViews();
                menu.bodyLayout.addView(SettingsTransfer.createLabel(this, getString(2131559117), 16, -4669252, false));
            }
            Context context = getApplicationContext();
            executor.execute(new DispatchRunnable4(PipSettingsActivity.this, context, writer, 23));
        }
    }

    public final void addLabel(LinearLayout layout, int stringRes) {
        layout.addView(SettingsTransfer.createLabel(this, getString(stringRes), 14, -4669252, false), SettingsTransfer.createLayoutParams(this, -2, 12));
    }

    public final void addButton(LinearLayout layout, String tag, String text, Runnable action) {
        Button button = SettingsTransfer.createButton(this, text, false);
        button.setMaxLines(3);
        // The string tag names the button, and the same tag is registered with AccessibilityUtil
        // together with a DeferredAction for this button.
        button.setTag(2131165269, tag);
        button.setOnClickListener(new ClickDispatcher(12, this, action));
        button.setOnFocusChangeListener(new ButtonFocusListener(this, 0));
        AccessibilityUtil.bindAction(button, tag, new DeferredAction(12, this, button));
        layout.addView(button, SettingsTransfer.createLayoutParams(this, -2, 10));
        // The first button added since the last rebuild becomes focusView, which also decides
        // whether the first sidebar item is enabled.
        if (focusView == null) {
            focusView = button;
        }
    }

    public final void buildSettingsView() {
        menu.setCurrentTag("picture-in-picture");
        menu.bodyLayout.removeAllViews();
        // focusView is reset so the first button of this build becomes the focus target.
        focusView = null;
        ScrollView scrollView = new ScrollView(this);
        scrollView.setTag(2131165269, "pip-scroll");
        LinearLayout layout = SettingsTransfer.createColumn(this);
        int padding = SettingsTransfer.dpToPx(this, 12.0f);
        layout.setPadding(0, 0, padding, padding);
        scrollView.addView(layout);
        menu.bodyLayout.addView(scrollView, new LinearLayout.LayoutParams(-1, -1));
        addLabel(layout, 2131559114);
        if (!EmulatorUtils.supportsPictureInPicture(this)) {
            addLabel(layout, 2131559146);
            showMenu();
            return;
        }
        SessionOptions settings = pipSettings;
        // With no settings loaded, only a note and a reload button are shown.
        if (settings == null) {
            addLabel(layout, 2131559137);
            addButton(layout, "reload", getString(2131559141), new PipSettingsRunnable(this, 3));
            showMenu();
            return;
        }
        // Each toggle label embeds one of two state strings chosen by isEnabled or isLocked, and
        // each runnable carries this settings object.
        addButton(layout, "enabled", getString(2131559112, getString(settings.isEnabled ? 2131559128 : 2131559127)), new PipSettingsRunnable2(this, settings, 0));
        addButton(layout, "auto-launch", getString(2131559106, getString(settings.isLocked ? 2131559128 : 2131559127)), new PipSettingsRunnable2(this, settings, 1));
        addLabel(layout, 2131559105);
        String selectedTitle = getString(2131559122);
        // The app button shows the label of the entry whose packageName equals settings.title. A
        // title of com.example.app with no matching entry keeps the default string, so the raw
        // title is shown, and an empty title shows the default string.
        for (AppEntry entry : apps) {
            if (entry.packageName.equals(settings.title)) {
                selectedTitle = entry.label;
                break;
            }
        }
        // Show the raw package name when it is set but not among the listed apps
        addButton(layout, "app", getString(2131559103, (settings.title.isEmpty() || !selectedTitle.equals(getString(2131559122))) ? selectedTitle : settings.title), new PipSettingsRunnable(this, 4));
        addLabel(layout, 2131559111);
        boolean needsPermission = false;
        for (AppEntry entry : apps) {
            // The extra warning appears only when the selected app's entry has permission type 1
            // and that permission is not granted.
            if (entry.packageName.equals(settings.title) && entry.kind == 1 && !entry.launchable) {
                needsPermission = true;
                break;
            }
        }
        if (needsPermission) {
            addLabel(layout, 2131559138);
        }
        // The permission button is offered only once an app is selected.
        if (!settings.title.isEmpty()) {
            addButton(layout, "app-permission", getString(2131559133), new PipSettingsRunnable(this, 5));
        }
        // An empty subtitle shows a fallback string in the url button.
        String urlLabel = settings.subtitle.isEmpty() ? getString(2131559131) : settings.subtitle;
        addButton(layout, "url", getString(2131559121, urlLabel), new PipSettingsRunnable(this, 6));
        addLabel(layout, 2131559119);
        addLabel(layout, 2131559104);
        addLabel(layout, 2131559143);
        addLabel(layout, 2131559118);
        addLabel(layout, 2131559109);
        showMenu();
    }

    public final void showMenu() {
        if (menu == null || destroyed) {
            return;
        }
        // The first sidebar item is enabled only when idle and focusView exists and is enabled;
        // the second only when idle.
        View current = focusView;
        boolean focusable = current != null && current.isEnabled();
        SidebarLayout sidebar = menu;
        int[] ids = { 2131099669, 2131099670 };
        String[] titles = { getString(2131559107), getString(2131558914) };
        Runnable[] actions = { new PipSettingsRunnable(this, 0), new PipSettingsRunnable(this, 1) };
        boolean[] enabled = { !busy && focusable, !busy };
        sidebar.setItems(ids, titles, actions, enabled);
    }

    public final void saveSettings(SessionOptions settings) {
        // Saving is refused unless canLaunch allows it and settings were loaded. The new options
        // are paired with the detail of the loaded settings.
        if (canLaunch() && pipSettings != null) {
            saveInBackground(new ConfigFileWriter(settings, pipSettings.detail));
        }
    }

}
