/*
 * Full-screen splash activity. It applies the app's chosen UI locale before any resources load,
 * and hides the status and navigation bars on create, resume and focus gain. It shows its content
 * through a composable root view, reusing one already at the content root or creating a new one
 * and attaching it.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

public final class SplashActivity extends b.j_2 {

    public boolean splashShown;

    @Override
    public final void attachBaseContext(Context context) {
        W1.j_2.e(context, "newBase");
        super.attachBaseContext(context);
        // The override configuration must be applied here, before the base context is used, so
        // every string resolved later uses the chosen locale.
        Configuration configuration = new Configuration();
        configuration.setLocales(EmulatorUtils.parseLocaleList(EmulatorUtils.getUiLocale(context)));
        applyOverrideConfiguration(configuration);
    }

    /**
     * Sets both the older visibility flags and the insets controller. The controller may be null,
     * so that part is guarded.
     */
    public final void hideSystemBars() {
        getWindow().getDecorView().setSystemUiVisibility(5894);
        getWindow().setDecorFitsSystemWindows(false);
        WindowInsetsController insetsController = getWindow().getInsetsController();
        if (insetsController != null) {
            insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            insetsController.setSystemBarsBehavior(2);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(128);
        // Called again on resume and focus gain, because the system can bring the bars back while
        // the activity runs.
        hideSystemBars();
        ComposableLambda composableLambda = new ComposableLambda(2, this);
        L.e_2 content = new L.e_2(582926058, true, composableLambda);
        ViewGroup.LayoutParams layoutParams = c.a_2.a;
        View childAt = ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        o0.e0_2 existing = childAt instanceof o0.e0_2 ? (o0.e0_2) childAt : null;
        // Reuse path: if the content root's first child is already this root view type, only its
        // content is replaced and no view is added.
        if (existing != null) {
            existing.setParentCompositionContext(null);
            existing.setContent(content);
            return;
        }
        o0.e0_2 desugar = new o0.e0_2(this);
        desugar.setParentCompositionContext(null);
        desugar.setContent(content);
        View decorView = getWindow().getDecorView();
        // Attach this activity as the view-tree owners when none are set yet.
        if (androidx.lifecycle.U_2.b(decorView) == null) {
            decorView.setTag(2131165314, this);
        }
        // The same check is made for the other two owner tags, each set only when the decor view
        // has no owner of that kind yet.
        if (b2.l_2.I(b2.l_2.K(b2.l_2.J(decorView, androidx.lifecycle.c0_2.h), androidx.lifecycle.c0_2.i)) == null) {
            decorView.setTag(2131165317, this);
        }
        if (b2.l_2.I(b2.l_2.K(b2.l_2.J(decorView, k1.g_2.f), k1.g_2.g)) == null) {
            decorView.setTag(2131165316, this);
        }
        setContentView(desugar, layoutParams);
    }

    /** Leaves the splash for the launcher ("shell"); only the first call does anything. */
    public final void openShell() {
        if (splashShown) {
            return;
        }
        splashShown = true;
        startActivity(new Intent(this, LauncherActivity.class));
        finish();
    }

    @Override
    public final void onResume() {
        super.onResume();
        hideSystemBars();
    }

    @Override
    public final void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
        if (z) {
            hideSystemBars();
        }
    }
}
