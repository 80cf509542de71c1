/*
 * One click listener class reused for several screens: mode picks which kind of target it casts
 * and acts on, and index carries a page offset, list position or option number. Each mode expects
 * a particular target type: mode 0 a CompatibilityActivity, 1 a DriversActivity, 2 a
 * GameInfoActivity, 3 a SetupOptionsLayout and any other value a TvTabBar. A wrong pairing fails
 * with ClassCastException at click time.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

public final class ClickDispatcher2 implements View.OnClickListener {

    public final int mode;
    public final KeyEvent.Callback target;
    public final int index;

    public ClickDispatcher2(KeyEvent.Callback target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.index = index;
    }

    @Override
    public final void onClick(View view) {
        int index = this.index;
        KeyEvent.Callback target = this.target;
        switch (this.mode) {
        default:
            ((TvTabBar) target).restoreFocus();
            ((TvTabBar) target).selectTab(index);
            break;
        case 0:
            {
                CompatibilityActivity compatibilityActivity = (CompatibilityActivity) target;

                // Here index is an offset added to the current page, so page 3 with index -1 shows
                // page 2. The selection is cleared first so the new page starts at its first row.
                compatibilityActivity.reportsPage = compatibilityActivity.reportsPage + index;
                compatibilityActivity.selection = null;
                compatibilityActivity.reloadContent();
                break;
            }
        case 1:
            {
                DriversActivity driversActivity = (DriversActivity) target;
                // Clicks are ignored while a driver load is busy. Choosing a repository always
                // restarts from page 1.
                if (!driversActivity.busy) {
                    driversActivity.repositoryIndex = index;
                    driversActivity.pageIndex = 1;
                    driversActivity.refreshPage(false);
                    break;
                } else {
                    break;
                }
            }
        case 2:
            {
                GameInfoActivity activity = (GameInfoActivity) target;
                ImageView image = new ImageView(activity);
                image.setImageBitmap((Bitmap) activity.bitmaps.get(index));
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The list index is zero-based, so index 0 is titled as screenshot 1.
                new DialogBuilder(activity).setTitle(activity.getString(R.string.screenshot_number, index + 1)).setView(image)
                        .setNegativeButton(android.R.string.cancel, null).show();
                break;
            }
        case 3:
            ((ItemAction) ((SetupOptionsLayout) target).options.get(index)).action.run();
        }
    }
}
