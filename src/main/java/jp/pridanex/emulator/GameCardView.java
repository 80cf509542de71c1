/*
 * Horizontal row for one game in the library: a cover frame with a placeholder label under a cover
 * image, a name label that takes the spare width, and a menu button. Sizes are in dp, except in TV
 * mode, where the cover width scales with the host's content height and the name text scales with
 * the cover.
 */
package jp.pridanex.emulator;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class GameCardView extends LinearLayout {
    /**
     * model is not set by the constructor and stays null until it is assigned.
     */
    public GameEntry model;
    public final GameLibraryView host;
    public final TextView placeholderText, nameLabel, menuButton;
    public final ImageView coverImage;

    public GameCardView(GameLibraryView host) {
        super(host.getContext());
        this.host = host;
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(SettingsTransfer.dpToPx(getContext(), 8), SettingsTransfer.dpToPx(getContext(), 8), SettingsTransfer.dpToPx(getContext(), 8), SettingsTransfer.dpToPx(getContext(), 8));
        SettingsTransfer.setRowBackground(this, 0xff245232);

        FrameLayout coverFrame = new FrameLayout(getContext());
        // In TV mode the cover is the host's content height divided by 7.2, at least 1 px, so 720
        // gives 100; otherwise it is 48 dp.
        int coverWidth = TvDisplayController.isTvMode(getContext()) ? Math.max(1, (int) (host.contentHeight / 7.2000003f)) : SettingsTransfer.dpToPx(getContext(), 48);
        // Height is the width times 1.44, rounded, so a width of 100 gives 144.
        addView(coverFrame, new LinearLayout.LayoutParams(coverWidth, Math.round(coverWidth * 1.44f)));

        placeholderText = host.makeLabel(20, "");
        placeholderText.setGravity(Gravity.CENTER);
        coverFrame.addView(placeholderText, new FrameLayout.LayoutParams(-1, -1));

        coverImage = new ImageView(getContext());
        coverImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the placeholder, so the image draws on top of it in the FrameLayout.
        coverFrame.addView(coverImage, new FrameLayout.LayoutParams(-1, -1));

        nameLabel = host.makeLabel(17, "");
        nameLabel.setPadding(SettingsTransfer.dpToPx(getContext(), 16), 0, SettingsTransfer.dpToPx(getContext(), 8), 0);
        // TV text size is 0.24 of the cover width in pixels, so a 100 px cover gives 24 px text.
        if (TvDisplayController.isTvMode(getContext())) nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, coverWidth * 0.24f);
        // Zero width with weight 1 makes the label fill the space between the cover and the
        // button.
        addView(nameLabel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        menuButton = host.makeLabel(22, "\u2630");
        menuButton.setGravity(Gravity.CENTER);
        setTag(R.id.spatial_key, 2131559148);
        menuButton.setTag(R.id.spatial_key, 2131558921);
        menuButton.setContentDescription(getContext().getString(2131558851));
        // The listener gets this card itself, not the button.
        menuButton.setOnClickListener(new ClickActionListener(7, this));
        addView(menuButton, new LinearLayout.LayoutParams(SettingsTransfer.dpToPx(getContext(), 48), SettingsTransfer.dpToPx(getContext(), 48)));
    }
}
