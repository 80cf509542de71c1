/*
 * Base activity that applies the stored UI locale and routes key and touch input to open dialogs
 * first, then to a sidebar. It also forwards lifecycle events to a TvDisplayController that tracks
 * which display the activity runs on. attachBaseContext fixes the locale before resources load.
 * onCreate restores navigation pages and creates the display helper. Later callbacks update the
 * helper: its resumed flag, display offers, and listener removal on destroy. Every activity launch
 * passes through the helper so it can adjust launch options. onResume recreates the activity when
 * the stored locale no longer matches.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import java.util.HashSet;

public abstract class TvAwareActivity extends Activity {
    public TvDisplayController displayHelper;
    public String languageTag;
    /**
     * Per-activity navigation page state, saved and restored with the instance state.
     */
    public DriverStore navigationHistory = new DriverStore();
    public SidebarLayout navigationView;

    @Override
    public final void attachBaseContext(Context baseContext) {
        // The tag is kept so onResume can compare it with the current setting and recreate on a
        // change.
        languageTag = EmulatorUtils.getUiLocale(baseContext);
        super.attachBaseContext(baseContext);
        Configuration configuration = new Configuration();
        configuration.setLocales(EmulatorUtils.parseLocaleList(languageTag));
        // Applied here, before any resources are loaded, because an override configuration can't
        // be applied after that.
        applyOverrideConfiguration(configuration);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // On every key-down (action 0), with no dialog open and the sidebar attached, a
        // NoticeCatalogLoader task is run on the sidebar.
        if (event.getAction() == 0 && !DialogStack.hasDialogs(this) && this.navigationView != null && this.navigationView.isAttachedToWindow()) {
            SettingsTransfer.walkViews(this.navigationView, "", new Callback(9));
        }
        // Dialogs take priority. The sidebar's press state is reset, and the key goes only to the
        // dialog stack, so the sidebar and the views below never see it.
        if (DialogStack.hasDialogs(this)) {
            if (this.navigationView != null) {
                this.navigationView.resetPress();
            }
            return DialogStack.dispatchKey(this, event);
        } else if (this.navigationView != null && this.navigationView.isAttachedToWindow() && this.navigationView.handleKeyEvent(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == 0 && !DialogStack.hasDialogs(this) && this.navigationView != null && this.navigationView.isAttachedToWindow()) {
            SettingsTransfer.walkViews(this.navigationView, "", new Callback(9));
        }
        boolean handled = false;
        // On a touch-down while a dialog stack exists for this activity, the code checks whether
        // the touch hits the reducedTouch panel area.
        if (DialogStack.dialogStacks.get(this) != null && event.getActionMasked() == 0) {
            View overlay = findViewById(R.id.reducedTouch);
            if (overlay != null) {
                Rect panelBounds = new Rect();
                overlay.getGlobalVisibleRect(panelBounds);
                boolean hit;
                if (TvDisplayController.isTvMode(this)) {
                    // In TV mode a hit is any touch above the panel's padded top edge. For
                    // example, with top 200 and paddingTop 40, rawY below 240 counts.
                    hit = event.getRawY() < panelBounds.top + overlay.getPaddingTop();
                } else {
                    HintState tvView = TvDisplayController.findTvView(getWindow().getDecorView());
                    if (tvView == null) {
                        hit = false;
                    } else {
                        int[] decorPos = new int[2];
                        tvView.getLocationOnScreen(decorPos);
                        // Otherwise the overlay view decides, using coordinates made relative to
                        // its on-screen position.
                        hit = tvView.test(event.getRawX() - decorPos[0], event.getRawY() - decorPos[1]);
                    }
                }
                if (hit) {
                    StatusCheck hints = StatusCheck.from(this);
                    if (hints != null) {
                        hints.suspended = true;
                    }
                    // The touch is consumed only when handleBack returns false; otherwise it still
                    // reaches normal dispatch.
                    handled = !DialogStack.handleBack(this);
                }
            }
        }
        return handled ? true : super.dispatchTouchEvent(event);
    }

    /**
     * Tracks the display this activity is on and reapplies the TV layout after a configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        TvDisplayController helper = this.displayHelper;
        if (helper != null) {
            int displayId = TvDisplayController.getDisplayId(helper.activity);
            // Moving from a non-zero display back to display 0 turns TV mode off in the intent.
            // For example, homeDisplayId 2 with a new id of 0 clears the flag.
            if (helper.homeDisplayId != 0 && displayId == 0) {
                helper.activity.getIntent().putExtra("x360.tv.mode", false);
                helper.logEvent("returned to primary display");
            }
            helper.homeDisplayId = displayId;
            helper.logEvent(D.s_2.r(displayId, "configuration display ", " ").append(helper.activity.getResources().getConfiguration()).toString());
            TvDisplayController.applyTvLayout(helper.activity.getWindow().getDecorView());
            helper.offerDisplay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the pages written under "navigation_pages" in onSaveInstanceState; on a fresh
        // start the bundle is null.
        navigationHistory = new DriverStore(savedInstanceState == null ? null : savedInstanceState.getBundle("navigation_pages"));
        AccessibilityUtil.apply(getWindow(), null);
        int softInputMode = getWindow().getAttributes().softInputMode;
        // Masking with -16 clears the soft-input state bits and keeps the adjust bits; 3 then sets
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN.
        getWindow().setSoftInputMode((softInputMode & -16) | 3);
        getWindow().setDecorFitsSystemWindows(false);
        // Until this runs the helper is null, which is why every other callback checks it first.
        displayHelper = new TvDisplayController(this);
    }

    @Override
    public void onDestroy() {
        TvDisplayController helper = this.displayHelper;
        if (helper != null) {
            // The helper is marked busy before the offer is dismissed.
            helper.busy = true;
            helper.dismissOffer();
            helper.logEvent("destroyed changingConfig=" + helper.activity.isChangingConfigurations() + " display=" + TvDisplayController.getDisplayId(helper.activity));
            // Unregistering the listener and clearing the handler's pending messages stop display
            // callbacks after destroy.
            helper.displayManager.unregisterDisplayListener(helper);
            helper.mainHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /** Merges the displays reported as seen by the new intent and applies its TV mode extras. */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TvDisplayController helper = this.displayHelper;
        if (helper != null) {
            int[] seenExtra = intent.getIntArrayExtra("x360.tv.seen");
            HashSet<Integer> seen = helper.seenDisplays;
            if (seenExtra != null) {
                for (int id : seenExtra) {
                    // Only ids of displays that still exist are merged in.
                    if (helper.displayManager.getDisplay(id) != null) {
                        seen.add(Integer.valueOf(id));
                    }
                }
            }
            helper.saveSeenDisplays();
            // The merged set is written back into the incoming intent as an int array.
            intent.putExtra("x360.tv.seen", seen.stream().mapToInt(new IntKeyExtractor(4)).toArray());
            if (intent.hasExtra("x360.tv.mode")) {
                TvAwareActivity activity = helper.activity;
                activity.getIntent().putExtra("x360.tv.mode", intent.getBooleanExtra("x360.tv.mode", false));
                Intent intent2 = activity.getIntent();
                Display display = activity.getDisplay();
                // When the new intent has no display extra, it defaults to the current display's
                // id, or 0 if the activity has no display.
                intent2.putExtra("x360.tv.display", intent.getIntExtra("x360.tv.display", display == null ? 0 : display.getDisplayId()));
                TvDisplayController.applyTvLayout(activity.getWindow().getDecorView());
            }
        }
    }

    @Override
    public void onPause() {
        if (this.navigationView != null) {
            this.navigationView.saveState();
        }
        TvDisplayController helper = this.displayHelper;
        if (helper != null) {
            helper.resumed = false;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // WindowedAppActivity is excluded from both the progress upload and the locale check.
        boolean inAppUi = !(this instanceof WindowedAppActivity);
        if (inAppUi) {
            EmulatorUtils.schedulePlayerProgressUpload(this);
        }
        TvDisplayController helper = this.displayHelper;
        if (helper != null) {
            helper.resumed = true;
            helper.offerDisplay();
        }
        // A locale changed while the activity was away forces a recreate, so the override set in
        // attachBaseContext is applied again.
        if (inAppUi && !this.languageTag.equals(EmulatorUtils.getUiLocale(this))) {
            recreate();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The sidebar saves its state before navigationHistory is serialized into the bundle.
        if (this.navigationView != null) {
            this.navigationView.saveState();
        }
        outState.putBundle("navigation_pages", this.navigationHistory.toBundle());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (!focused) {
            if (this.navigationView != null) {
                // Losing focus clears any held press on the sidebar.
                this.navigationView.resetPress();
            }
        }
        if (focused) {
            // Each time focus returns, the system bars are hidden again and can be revealed only
            // transiently by a swipe.
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                insetsController.hide(WindowInsets.Type.systemBars());
            }
            TvDisplayController helper = this.displayHelper;
            if (helper != null) {
                helper.offerDisplay();
            }
        }
    }

    @Override
    public final void startActivity(Intent intent, Bundle options) {
        TvDisplayController helper = this.displayHelper;
        // Both launch overrides are final, so every start goes through prepareLaunchOptions once
        // the helper exists; before that, options pass through unchanged.
        super.startActivity(intent, helper != null ? helper.prepareLaunchOptions(intent, options) : options);
    }

    @Override
    public final void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        TvDisplayController helper = this.displayHelper;
        super.startActivityForResult(intent, requestCode, helper != null ? helper.prepareLaunchOptions(intent, options) : options);
    }
}
