/*
 * Short-lived full-screen notice with white text on black. It appears only when picture-in-picture
 * is allowed for this app on API 33 or newer; otherwise it finishes at once without setting a
 * result. When shown it reports RESULT_OK and finishes itself after 500 ms, unless the window
 * enters PiP, in which case it stays until PiP ends. Being stopped always finishes it.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.util.TypedValue;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PipUnavailableActivity extends Activity {
    public static final int NONE = 0;
    public boolean wasInPip;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final DispatchRunnable3 finishRunnable = new DispatchRunnable3(29, this);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < 33) {
            finish();
            return;
        }
        try {
            AppOpsManager appOps = getSystemService(AppOpsManager.class);
            if (appOps == null) {
                finish();
                return;
            }
            // Any mode other than MODE_ALLOWED (0), a missing AppOpsManager or a RuntimeException
            // finishes the activity immediately.
            if (appOps.unsafeCheckOpNoThrow("android:picture_in_picture", getApplicationInfo().uid, getPackageName()) != 0) {
                finish();
                return;
            }
        }
        catch (RuntimeException e) {
            finish();
            return;
        }
        setResult(-1);
        // Records whether it started already in PiP, so leaving PiP later finishes it.
        wasInPip = isInPictureInPictureMode();
        Context context = this;
        String rawLocales = getIntent().getStringExtra("jp.pridanex.emulator.pip.LOCALES");
        // An optional language-tag list of at most 512 characters overrides the locales used by
        // the text views through a configuration context. A null, empty or longer value keeps the
        // activity's own locale.
        if (rawLocales != null && !rawLocales.isEmpty() && rawLocales.length() <= 512) {
            Configuration config = new Configuration(getResources().getConfiguration());
            config.setLocales(LocaleList.forLanguageTags(rawLocales));
            context = createConfigurationContext(config);
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(1);
        layout.setGravity(17);
        layout.setBackgroundColor(-16777216);
        int padding = Math.round(TypedValue.applyDimension(1, 12.0f, getResources().getDisplayMetrics()));
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(context);
        title.setText(2131559125);
        title.setTextColor(-1);
        title.setTextSize(18);
        title.setGravity(17);
        title.setTypeface(null, 1);
        layout.addView(title, new LinearLayout.LayoutParams(-1, -2));
        TextView subtitle = new TextView(context);
        subtitle.setText(2131559126);
        subtitle.setTextColor(-1);
        subtitle.setTextSize(12);
        subtitle.setGravity(17);
        layout.addView(subtitle, new LinearLayout.LayoutParams(-1, -2));
        setContentView(layout);
        // Content is drawn edge to edge and the system bars are hidden.
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController controller = getWindow().getInsetsController();
        if (controller != null) {
            controller.hide(WindowInsets.Type.systemBars());
        }
        // Auto-finish after 500 ms; entering PiP cancels this.
        handler.postDelayed(finishRunnable, 500L);
    }

    @Override
    public final void onDestroy() {
        // The pending finish is removed so it cannot run after destruction.
        handler.removeCallbacks(finishRunnable);
        super.onDestroy();
    }

    @Override
    public final void onPictureInPictureModeChanged(boolean isInPip, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPip, newConfig);
        if (isInPip) {
            wasInPip = true;
            handler.removeCallbacks(finishRunnable);
            return;
        }
        // Leaving PiP finishes the activity only if it was in PiP at some point.
        if (wasInPip) {
            finish();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Any stop finishes the activity unless it is already finishing, so it never stays in the
        // background.
        if (!isFinishing()) {
            finish();
        }
    }
}
