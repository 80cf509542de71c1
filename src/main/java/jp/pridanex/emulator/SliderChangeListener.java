/*
 * A controls menu slider (ControlsActivity.addSliderRow). The bar runs from 0, so the value is the
 * progress plus min. While it moves the label shows the value; the value is stored through onChange
 * and the settings are saved when a drag ends, or at once for key presses.
 */
package jp.pridanex.emulator;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final V1.c_2 onChange;
    public final int min;
    public final TextView label;
    public final ControlsActivity activity;
    public final int labelRes;
    public boolean tracking;

    public SliderChangeListener(V1.c_2 onChange, int min, TextView label, ControlsActivity activity, int labelRes) {
        this.onChange = onChange;
        this.min = min;
        this.label = label;
        this.activity = activity;
        this.labelRes = labelRes;
    }

    @Override
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        int value = progress + min;
        label.setText(activity.getString(labelRes, Integer.valueOf(value)));
        bar.setContentDescription(label.getText());
        if (fromUser && !tracking) {
            commit(value);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar bar) {
        tracking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar bar) {
        tracking = false;
        commit(bar.getProgress() + min);
    }

    public final void commit(int value) {
        onChange.g(Integer.valueOf(value));
        activity.reloadPreferences();
    }
}
