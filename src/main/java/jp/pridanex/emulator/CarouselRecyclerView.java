/*
 * Sizes a horizontally centred game carousel. Each measure pass computes one item width, stores it
 * in the shared widths array and applies it to every attached child before the superclass
 * measures. Padding keeps a single item centred. After a size change the layout manager is pointed
 * back at the host's selected game.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import java.util.ArrayList;

public final class CarouselRecyclerView extends g1.b0_2 {
    public final GameLibraryView host;
    public final int[] widths;
    public final LinearLayoutManager layoutManager;
    public final ArrayList items;

    public CarouselRecyclerView(GameLibraryView host, Context context, int[] widths, LinearLayoutManager layoutManager, ArrayList items) {
        super(context);
        this.host = host;
        this.widths = widths;
        this.layoutManager = layoutManager;
        this.items = items;
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        int availableWidth = View.MeasureSpec.getSize(widthSpec);
        int containerHeight = View.MeasureSpec.getSize(heightSpec);
        // Item width: in TV mode half the width, bounded by the height; otherwise at most 176dp,
        // bounded by the height.
        int maximumWidth = TvDisplayController.isTvMode(getContext())
                ? Math.max(1, (int) Math.min(availableWidth * 0.50f, containerHeight * 0.85f / 1.44f))
                : Math.max(1, Math.min(SettingsTransfer.dpToPx(getContext(), 176.0f), Math.round((containerHeight - SettingsTransfer.dpToPx(getContext(), 16.0f)) / 1.44f)));
        // The array is passed in from outside, so whoever holds it sees the latest width. Example:
        // TV mode at 1920 by 1000 gives min(960, 1000*0.85/1.44 ≈ 590) = 590. The width is never
        // below 1.
        widths[0] = maximumWidth;
        // Center the item horizontally.
        int horizontalPadding = Math.max(0, (availableWidth - widths[0]) / 2);
        setPadding(horizontalPadding, SettingsTransfer.dpToPx(getContext(), 8.0f), horizontalPadding, SettingsTransfer.dpToPx(getContext(), 8.0f));
        for (int child = 0; child < getChildCount(); child++) {
            // The width is set before super.onMeasure so that this measure pass already uses it.
            getChildAt(child).getLayoutParams().width = widths[0];
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Scroll back to the selected game once the size is known.
        GameEntry selected = host.selectedGame;
        // When the selected game is absent from the list, indexOf gives -1 and the carousel falls
        // back to position 0.
        int targetPosition = Math.max(0, items.indexOf(selected));
        layoutManager.x = targetPosition;
        layoutManager.y = 0;
        g1.w_2 state = layoutManager.z;
        if (state != null) {
            state.d = -1;
        }
        layoutManager.l0();
    }
}
