/*
 * Shows update and error dialogs for one activity, and never shows them once the manager is closed
 * or the activity is finishing or destroyed. An update is held in `pendingUpdate`, or loaded from
 * the cached feed when `autoShow` is set, and `checkPending` shows it only when the window has
 * focus and no other dialogs are stacked. The static `shownKeys` makes sure each release is
 * offered at most once per process, across instances. Every dialog it creates is recorded in
 * `openDialogs`, so `close` can dismiss whatever is still open.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ScrollView;

import support.ParsedMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.function.BooleanSupplier;

public final class DialogManager implements AutoCloseable {
    public final UpdateChecker pendingStore;
    public final AppUpdater helper;
    public ReleaseInfo pendingUpdate;
    public boolean closed;
    public final Activity activity;
    public final BooleanSupplier canShow;
    /**
     * Identity-based, so dialogs are tracked by reference rather than by any equals they define.
     */
    public final Set openDialogs = Collections.newSetFromMap(new IdentityHashMap());

    public static WeakReference currentInstance = new WeakReference(null);

    public static boolean autoShow;
    // Keys of updates already offered, so each is shown at most once
    public static final HashSet shownKeys = new HashSet();

    public DialogManager(Activity activity, BooleanSupplier canShow) {
        this.activity = activity;
        this.canShow = canShow;
        this.pendingStore = new UpdateChecker(activity);
        this.helper = new AppUpdater(activity);
        currentInstance = new WeakReference(this);
    }

    public final boolean canShowDialogs() {
        if (this.closed) {
            return false;
        }
        if (this.activity.isFinishing()) {
            return false;
        }
        return !this.activity.isDestroyed();
    }

    /**
     * Every dialog this class creates passes through here, so `close` can reach it.
     */
    public final void trackDialog(final AlertDialog dialog) {
        this.openDialogs.add(dialog);
        dialog.setOnDismissListener(new DialogDismissListener(5, this, dialog));
    }

    public final void showError(Exception exc) {
        if (canShowDialogs()) {
            AlertDialog dialog = new DialogBuilder(this.activity).setTitle(2131560057).setMessage(DialogUtils.describeError(this.activity, exc)).setNegativeButton(2131558914, null).create();
            trackDialog(dialog);
            dialog.show();
        }
    }

    /**
     * Example: channel "stable", versionName "1.2" and buildId 42 give "stable:1.2:42"; two
     * releases that differ in any of the three count as different offers.
     */
    public static String keyOf(ReleaseInfo releaseInfo) {
        return releaseInfo.channel + ":" + releaseInfo.versionName + ":" + releaseInfo.buildId;
    }

    public final void checkPending() {
        if (canShowDialogs()) {
            // The cached feed is read only when nothing is pending and auto-show is on, and its
            // release is kept only if EmulatorUtils2.shouldShowUpdate allows it.
            if (this.pendingUpdate == null && autoShow) {
                ParsedMessage parsed = this.pendingStore.readCachedFeed();
                if (parsed != null) {
                    ReleaseInfo releaseInfo = (ReleaseInfo) parsed.value;
                    if (ReleaseInfo.shouldShowUpdate(this.activity, releaseInfo)) {
                        this.pendingUpdate = releaseInfo;
                    }
                }
            }
            // Drops a release that was already offered instead of holding it for later.
            if (this.pendingUpdate != null && shownKeys.contains(keyOf(this.pendingUpdate))) {
                this.pendingUpdate = null;
                return;
            }
            // If any condition fails, the release stays pending and a later call can show it.
            if (canShowDialogs() && this.pendingUpdate != null && this.canShow.getAsBoolean() && this.activity.hasWindowFocus() && !DialogStack.hasDialogs(this.activity)) {
                final ReleaseInfo releaseInfo2 = this.pendingUpdate;
                // Cleared before showing, so a repeat call doesn't open a second dialog for the
                // same release.
                this.pendingUpdate = null;
                showUpdateDialog(releaseInfo2);
            }
        }
    }

    public final void showInfoDialog(final ReleaseInfo releaseInfo) {
        if (canShowDialogs()) {
            final AlertDialog dialog = new DialogBuilder(this.activity).setTitle(2131560053).setMessage(this.activity.getString(2131560052, new Object[]{releaseInfo.versionName})).setPositiveButton(2131560043, null).setNegativeButton(2131558914, null).create();
            trackDialog(dialog);
            dialog.setOnShowListener(new DialogShowListener3(this, dialog, 2));
            dialog.show();
        }
    }

    public final void showUpdateDialog(final ReleaseInfo releaseInfo) {
        if (canShowDialogs()) {
            // The key is recorded when the dialog is built, not when the user acts on it.
            shownKeys.add(keyOf(releaseInfo));
            final Context context = this.activity;
            ViewGroup content = SettingsTransfer.createColumn(context);
            content.addView(SettingsTransfer.createLabel(context, context.getString(2131560016, new Object[]{releaseInfo.versionName}), 22, -854541, true));
            if (releaseInfo.prerelease || releaseInfo.beta) {
                content.addView(SettingsTransfer.createLabel(context, context.getString(2131560054), 15, -4669252, false), SettingsTransfer.createLayoutParams(context, -2, 10));
            }
            if (releaseInfo.autoUpdate) {
                content.addView(SettingsTransfer.createLabel(context, context.getString(2131560055), 15, -4669252, false));
            }
            String str = releaseInfo.notes;
            if (!str.isEmpty()) {
                content.addView(SettingsTransfer.createLabel(context, str, 15, -854541, false), SettingsTransfer.createLayoutParams(context, -2, 12));
            }
            content.addView(SettingsTransfer.createLabel(context, context.getString(2131560050), 13, -4669252, false), SettingsTransfer.createLayoutParams(context, -2, 12));
            ScrollView scrollView = new ScrollView(context);
            scrollView.addView(content);
            // The positive button's label depends on whether the release is downloadable; both
            // labels use the same click handler.
            final AlertDialog dialog = new DialogBuilder(context).setTitle(2131560057).setView(scrollView).setPositiveButton(releaseInfo.isDownloadable() ? 2131560024 : 2131560047, new DialogClickHandler3(1, this, releaseInfo)).setNegativeButton(2131558914, null).create();
            trackDialog(dialog);
            dialog.setOnShowListener(new DialogShowListener2(this, releaseInfo, dialog, 3));
            dialog.show();
        }
    }

    @Override
    public final void close() {
        this.closed = true;
        this.pendingStore.close();
        this.helper.close();
        this.pendingUpdate = null;
        // Clears the shared reference only if it still points here, so a newer instance stays
        // registered.
        if (currentInstance.get() == this) {
            currentInstance.clear();
        }
        // Iterates over a copy, so `openDialogs` can change while the dialogs are being dismissed.
        Iterator it = new ArrayList(this.openDialogs).iterator();
        while (it.hasNext()) {
            ((AlertDialog) it.next()).dismiss();
        }
        this.openDialogs.clear();
    }
}
