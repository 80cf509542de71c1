/*
 * Connects a SeekBar to a control setting. User drags report the shifted value and update a
 * formatted label, and the controls are saved when the drag ends.
 */
package jp.pridanex.emulator;

import android.widget.SeekBar;
import android.widget.TextView;

public final class ControlsSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final V1.c_2 onValue;

    /**
     * Added to the raw progress, since SeekBar progress always starts at 0.
     */
    public final int offset;

    public final TextView label;

    public final ControlsActivity activity;

    public final int formatRes;

    public ControlsSeekListener(V1.c_2 onValue, int offset, TextView label, ControlsActivity activity, int formatRes) {
        this.onValue = onValue;
        this.offset = offset;
        this.label = label;
        this.activity = activity;
        this.formatRes = formatRes;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made in code are ignored, so setting the progress programmatically neither
        // reports a value nor rewrites the label.
        if (fromUser) {
            // For example, an offset of 10 and a progress of 5 give 15, which is passed to onValue
            // and formatted into the label.
            int value = this.offset + progress;
            this.onValue.g(Integer.valueOf(value));
            this.label.setText(this.activity.getString(this.formatRes, Integer.valueOf(value)));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Saving happens once when the drag ends, not on every progress step.
     */
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.reloadPreferences();
    }
}
