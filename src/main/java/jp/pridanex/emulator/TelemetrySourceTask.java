/*
 * Builds the list of temperature source choices on a background thread and hands the result to the
 * UI thread, or reports a failure there. The same class serves both roles: taskId 0 does the slow
 * work with presenter and index, and on failure it re-posts itself with taskId 1, whose default
 * branch shows a failure message. On success it passes two parallel lists to UiUpdateTask2, values
 * and labels, where entry n of one belongs to entry n of the other.
 */
package jp.pridanex.emulator;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class TelemetrySourceTask implements Runnable {

    /**
     * Selects the branch in run: 0 does the lookup, and any other value shows the failure text.
     */
    public final int taskId;
    public final PortableSettings presenter;
    /**
     * Passed on to the UI step; the failure branch changes the text only while
     * isDialogShowing(index) is true.
     */
    public final int index;

    public TelemetrySourceTask(PortableSettings settings, int index, int taskId) {
        this.taskId = taskId;
        this.presenter = settings;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                // Builds the temperature source choices off the UI thread, then posts them back.
                int requestId = index;
                PortableSettings args = presenter;
                int osVersion = args.version;
                Activity activity = (Activity) args.titleName;
                ArrayList<String> values = new ArrayList<String>();
                ArrayList<String> labels = new ArrayList<String>();
                String current;
                try {
                    current = (String) new SettingsStorage(activity, 3).withTemperatureLock(osVersion, new Callback(12));
                    values.add("");
                    labels.add(activity.getString(2131558694));
                    values.add("maximum");
                    labels.add(activity.getString(2131558698));
                    // The android choice is offered only when osVersion is below 2.
                    if (osVersion < 2) {
                        values.add("android");
                        labels.add(activity.getString(2131558693));
                    }
                    DriverStore inventory = new DriverStore(new File("/sys/class/thermal"), new File("/sys/class/hwmon"));
                    for (SafEntryGroup candidate : (List<SafEntryGroup>) ((ArrayList<List<SafEntryGroup>>) inventory.first).get(osVersion)) {
                        String id = candidate.label;
                        if (candidate.multiple) {
                            continue;
                        }
                        double v = inventory.readSensor(osVersion, id).value;
                        String raw = candidate.path;
                        values.add(id);
                        // A non-finite reading (NaN or infinity) gets a label with the name only;
                        // a finite one, such as 41.5, is formatted into the label together with
                        // the name.
                        labels.add(Double.isFinite(v)
                                ? activity.getString(2131558701, Double.valueOf(v), raw)
                                : activity.getString(2131558699, raw));
                    }
                    // Keeps the stored choice selectable even when no listed sensor matches it,
                    // labelled with its raw id.
                    if (!values.contains(current)) {
                        values.add(current);
                        labels.add(activity.getString(2131558699, current));
                    }
                } catch (IOException | RuntimeException error) {
                    Log.w("GameTelemetry", "Temperature source choices unavailable", error);
                    activity.runOnUiThread(new TelemetrySourceTask(args, requestId, 1));
                    return;
                }
                activity.runOnUiThread(new UiUpdateTask(args, requestId, values, labels, current, 5));
                return;
            default:
                PortableSettings s = presenter;
                if (s.isDialogShowing(index)) {
                    ((TextView) s.patchesConfig).setText(2131558691);
                    return;
                }
                return;
        }
    }

}
