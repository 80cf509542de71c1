package jp.pridanex.emulator;

import static org.junit.Assert.assertTrue;
import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The netplay lobby: NetplayActivity with its NetplayService, on a machine without network. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetplayTest {
    @Test
    public void lobbyWithoutNetworkShowsTheHubError() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHarness harness = new StartHarness();
        // Without network the hub cannot be reached, and the lobby says so at once.
        List<String> shown = harness.run("NetplayActivity", "", "");
        assertTrue(shown.contains(context.getString(R.string.netplay_offline)));
        View screen = harness.top().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        EmulatorSessionTest.await(() -> {
            screen.findViewsWithText(found, context.getString(R.string.netplay_offline_bad), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }
}
