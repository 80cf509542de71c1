/*
 * Starts DriverProbeActivity with the same extras DriversActivity uses and collects every code and
 * Bundle it sends back through a ResultReceiver. One test probes the system driver and accepts
 * either outcome as long as the last reply fits its code. Another names a package that is not
 * installed, and a third sends a second intent while the first probe still runs. codes and results
 * are appended in pairs, so index i of each belongs to the same reply.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The driver probe: started as DriversActivity starts it, it reports stages and one result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DriverProbeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> codes = new ArrayList<>();
    private final List<Bundle> results = new ArrayList<>();

    private Intent probe(String driverId) {
        return new Intent(context, DriverProbeActivity.class).putExtra("driver_id", driverId).putExtra("title_id", 0)
                .putExtra("probe_result", new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int code, Bundle data) {
                        codes.add(code);
                        results.add(data);
                    }
                }).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private Bundle last() {
        return results.get(results.size() - 1);
    }

    @Test
    public void probesTheSystemDriverAndReportsTheResult() throws Exception {
        // An empty driver id selects the system driver rather than an installed package.
        ActivityController<DriverProbeActivity> controller = Robolectric.buildActivity(DriverProbeActivity.class, probe(""));
        DriverProbeActivity activity = controller.setup().get();
        Await.until(() -> activity.finished);
        // The first reply carries code 100, ahead of the final result code.
        assertEquals(Integer.valueOf(100), codes.get(0));
        int result = codes.get(codes.size() - 1);
        // A final RESULT_OK must carry a "report" string; any other final code must carry
        // "probe_error" instead.
        assertTrue(result == Activity.RESULT_OK ? last().getString("report") != null : last().getString("probe_error") != null);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Tearing the finished activity down must leave codes and results the same length.
        assertEquals(results.size(), codes.size());
    }

    /** A package id that names no installed package fails the probe with an error code. */
    @Test
    public void unknownPackageFails() throws Exception {
        // The id has the 64-hex-digit form of a package directory but names no installed package.
        DriverProbeActivity activity = Robolectric.buildActivity(DriverProbeActivity.class,
                probe("0000000000000000000000000000000000000000000000000000000000000000")).setup().get();
        Await.until(() -> activity.finished);
        assertEquals(Integer.valueOf(Activity.RESULT_CANCELED), codes.get(codes.size() - 1));
        assertNotNull(last().getString("probe_error"));
    }

    /** A second request while a probe runs is refused as busy. */
    @Test
    public void secondRequestIsBusy() throws Exception {
        ActivityController<DriverProbeActivity> controller = Robolectric.buildActivity(DriverProbeActivity.class, probe(""));
        controller.setup();
        controller.newIntent(probe(""));
        // String.valueOf turns a missing "probe_error" into "null", so stage bundles without an
        // error don't throw here; the busy refusal is checked without any waiting.
        assertTrue(results.stream().anyMatch(b -> String.valueOf(b.getString("probe_error")).startsWith("probe-busy")));
        // The first probe is still allowed to finish before the test ends.
        Await.until(() -> controller.get().finished);
    }
}
