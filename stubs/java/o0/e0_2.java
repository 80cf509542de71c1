/* Stands in for the obfuscated androidx.compose.ui.platform.ComposeView: a FrameLayout that hosts
 * a composition. setContent(content) composes the content once the view is attached to a window
 * (at once when it already is), with LocalContext, LocalView, LocalConfiguration and LocalDensity
 * provided; what is composed shows as plain child views (see D.q_2 and n0.e_2). The composition is
 * disposed when the view leaves its window, which is what the disposal strategies used here
 * amount to. It measures its content as Compose measures its root (see n0.e_2.fillSpecs). */
package o0;

import android.content.Context;
import android.view.View;

public class e0_2 extends n0.e_2.FillFrame {
    private L.e_2 content;
    private D.q_2 composition;

    public e0_2(Context context) {
        super(context);
    }

    public void setContent(L.e_2 content) {
        this.content = content;
        if (composition != null) {
            composition.dispose();
            composition = null;
        }
        if (isAttachedToWindow()) {
            compose();
        }
    }

    /** The parent composition; compositions here are independent, so it is not needed. */
    public void setParentCompositionContext(Object parent) {
    }

    /** When to dispose the composition: here always when the view leaves its window. */
    public void setViewCompositionStrategy(n0_2 strategy) {
    }

    private void compose() {
        if (content == null) {
            return;
        }
        if (composition == null) {
            float density = getResources().getDisplayMetrics().density;
            float fontScale = getResources().getConfiguration().fontScale;
            D.p0 provided = P_2.b.a(getContext());
            provided.values().putAll(P_2.f.a((View) this).values());
            provided.values().putAll(P_2.a.a(getResources().getConfiguration()).values());
            provided.values().putAll(f0_2.h.a(new I0.d_2(density, fontScale)).values());
            composition = new D.q_2(new n0.e_2.Node(this), content, provided);
        }
        composition.compose();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (composition == null) {
            compose();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (composition != null) {
            composition.dispose();
            composition = null;
        }
    }
}
