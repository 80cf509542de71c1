package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The netplay lobby: NetplayActivity with its NetplayService, signed out and with the hub stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class NetplayTest {
    @Test
    public void lobbySignedOutAsksToSignIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        StartHarness harness = new StartHarness();
        // Signed out, the hub is not tried: the lobby says that a sign-in is needed.
        List<String> shown = harness.run("NetplayActivity", "", "");
        assertTrue(shown.contains(context.getString(R.string.netplay_offline)));
        View screen = harness.top().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        EmulatorSessionTest.await(() -> {
            screen.findViewsWithText(found, context.getString(R.string.netplay_login_required), View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
    }

    /** Signed in, the lobby lists the room that another player made, joins it, and both play once ready and connected. */
    @Test
    public void lobbyJoinsAnotherPlayersRoomAndBothPlayOverIce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File game = Files.createTempFile("game", ".iso").toFile();
        context.getSharedPreferences("android_library", 0).edit().putString("games", new JSONArray().put(new JSONObject()
                .put("id", "a").put("name", "Alpha Run").put("path", game.getPath()).put("format", "iso")
                .put("title_id", 0x41560817).put("version", 1)).toString()).commit();
        // Signed in with an account that the account stand-in lists.
        File www = Files.createTempDirectory("www").toFile();
        new File(www, "api.pocket-console.example").mkdirs();
        Files.writeString(new File(www, "api.pocket-console.example/users").toPath(), "player@example.org secret player\n");
        keystore.AndroidKeyStore.install();
        try (StandIn server = new StandIn(www)) {
            CloudApi.login(context, "player@example.org", "secret");
            // The other player (a second app's service) opens a room; the lobby lists it.
            NetplayService other = Robolectric.setupService(NetplayService.class);
            other.dispatchMessage("create", new JSONObject().put("nonce", "n").put("titleId", "41560817").put("gameName", "Alpha Run")
                    .put("gameVersion", 1).put("name", "Evening match").put("password", "").put("capacity", 2));
            until(() -> !room(other).optString("id").isEmpty());
            String id = room(other).optString("id");
            StartHarness harness = new StartHarness();
            harness.run("NetplayActivity", "", "");
            View screen = harness.top().getWindow().getDecorView();
            until(() -> screen.findViewWithTag(id) != null);
            screen.findViewWithTag(id).performClick();
            NetplayActivity lobby = (NetplayActivity) harness.top();
            until(() -> Await.shows(screen, context.getString(R.string.netplay_room, "Evening match")) && lobby.menuEnabled[2]);
            assertEquals(2, room(other).optJSONArray("members").length());
            // Both mark ready; once their peers connect the room starts and then plays.
            harness.run("key:KEYCODE_BUTTON_X");
            other.dispatchMessage("ready", new JSONObject().put("ready", true));
            until(() -> room(other).optString("phase").equals("playing"));
            assertEquals(1, other.netplayState.peerSession.listPeers().length());
            until(() -> Await.shows(screen, context.getString(R.string.netplay_playing)));
        }
    }

    /** A player without a user name is asked for one; a name that another player holds is refused, a free one is claimed. */
    @Test
    public void lobbyClaimsTheUserNameThatItAsksFor() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File www = Files.createTempDirectory("www").toFile();
        new File(www, "api.pocket-console.example").mkdirs();
        Files.writeString(new File(www, "api.pocket-console.example/users").toPath(),
                "player@example.org secret\nother@example.org secret taken\n");
        keystore.AndroidKeyStore.install();
        try (StandIn server = new StandIn(www)) {
            CloudApi.login(context, "player@example.org", "secret");
            StartHarness harness = new StartHarness();
            harness.run("NetplayActivity", "", "");
            View screen = harness.top().getWindow().getDecorView();
            until(() -> Await.shows(screen, context.getString(R.string.netplay_username)));
            harness.run("click:User name");
            harness.run("type:Taken");
            harness.run("click:Join");
            until(() -> Await.shows(screen, context.getString(R.string.netplay_invalid_username)));
            until(() -> Await.shows(screen, context.getString(R.string.netplay_username)));
            harness.run("click:User name");
            harness.run("type:ada_l");
            harness.run("click:Join");
            until(() -> Await.shows(screen, "ada_l \u00b7 " + context.getString(R.string.netplay_lobby)));
        }
    }

    private static JSONObject room(NetplayService service) {
        JSONObject state = service.netplayState.roomState;
        JSONObject room = state == null ? null : state.optJSONObject("room");
        return room == null ? new JSONObject() : room;
    }

    /** Runs the main looper with its clock going until done holds (the service polls by that clock). */
    private static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }
}
