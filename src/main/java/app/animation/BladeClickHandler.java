/*
 * Click listener for sidebar controls, where kind picks the action: 0 only expands a collapsed
 * sidebar, 1 invokes the sidebar's options action, and any other kind toggles between expanded and
 * collapsed.
 */
package app.animation;

import android.view.View;

public final class BladeClickHandler implements View.OnClickListener {

    public final int kind;
    public final BladeView owner;

    public BladeClickHandler(BladeView owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                BladeView clone = this.owner;
                // A click while the sidebar is already expanded does nothing for this kind.
                if (!clone.expanded)
                    BladeView.expand(clone);
                break;
            case 1:
                this.owner.gamesProvider.invoke();
                break;
            default:
                BladeView source = this.owner;
                if (source.expanded)
                    source.collapse(true);
                else
                    BladeView.expand(source);
        }
    }
}
