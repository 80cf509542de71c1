/*
 * Exercises EmulatorActivity from launch to exit, with SurfaceShadow installed so the test can
 * report a surface size itself. Helpers build a minimal game file, wait by idling the main looper,
 * fire the surface-changed callback that starts the session's startup, and fetch the dialog on
 * top. Tests cover routing through SessionActivity and leaving the first profile prompt, a
 * restored session with a saved profile, and a session destroyed while its start is queued. Others
 * cover the game menu via the overlay, the Menu key and the B button, a choice prompt and a
 * controller slot choice, a staged game already locked, and recording a compatibility report.
 * session() is the shared path to a running game: launch, surface, create a profile named Alice,
 * then wait for running.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

/** The game session: SessionActivity routes a game file to EmulatorActivity, which runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi", shadows = SurfaceShadow.class)
public class EmulatorSessionTest {
    /** Runs the main looper until the condition holds (the session's steps run on its workers). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idling and sleeping 25 ms, so a condition gets about 5 s before
        // the assertion below fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            // Idling runs posted main-thread work, so results that workers hand to the UI thread
            // become visible to the condition.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A game file: a content package header ("CON ") with title 4D5307E6, disc 1 of 1. */
    static File game() throws Exception {
        File game = Files.createTempFile("game", "").toFile();
        // ByteBuffer is big-endian by default, so the title id is stored most significant byte
        // first; the rest of the 4 KiB header stays zero.
        ByteBuffer header = ByteBuffer.allocate(0x1000).put(0, "CON ".getBytes(StandardCharsets.US_ASCII))
                .putInt(0x360, 0x4D5307E6).put(0x366, (byte) 1).put(0x367, (byte) 1);
        try (FileOutputStream out = new FileOutputStream(game)) {
            out.write(header.array());
        }
        return game;
    }

    /** The system gives the window's surface a size, which starts the session's startup chain. */
    static void surfaceReady(EmulatorActivity emulator) throws InterruptedException {
        await(() -> emulator.surfaceView != null);
        ((SurfaceShadow) Shadow.extract(emulator.surfaceView)).getFakeSurfaceHolder().emitSurfaceChanged(1, 1280, 720);
    }

    static AlertDialog shownDialog() throws InterruptedException {
        // Both checks are needed: the latest dialog may be null, or an earlier one that is no
        // longer showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void gameFileIsRoutedToTheEmulatorWhoseProfileCheckCanBeLeft() throws Exception {
        File game = game();
        StartHarness harness = new StartHarness();
        // StartHarness runs SessionActivity with the game_path extra; the activity it ends on must
        // be EmulatorActivity, with the file's name as "game_name".
        harness.run("SessionActivity", "game_path=" + game.getAbsolutePath(), "");
        EmulatorActivity emulator = (EmulatorActivity) harness.top();
        assertEquals(game.getName(), emulator.getIntent().getStringExtra("game_name"));
        surfaceReady(emulator);
        // No console profile yet: the first one is asked for; leaving that closes the game.
        AlertDialog profile = shownDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(2131559169),
                profile.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // Cancelling the profile prompt instead of confirming it must finish the activity and
        // leave nativeHandle at 0.
        profile.cancel();
        await(emulator::isFinishing);
        assertEquals(0L, emulator.nativeHandle);
    }

    @Test
    public void restoredSessionRunsOpensTheMenuAndExits() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The profile chosen before the process was restarted.
        context.getSharedPreferences("profiles", Context.MODE_PRIVATE).edit().putString("xuid", "E000000000000001").commit();
        Intent intent = new Intent(context, EmulatorActivity.class).putExtra("game_path", game().getAbsolutePath());
        // setup with a Bundle passes saved instance state, so the activity starts as if restored,
        // with the profile already in the "profiles" preferences; no prompt is expected and the
        // session runs.
        EmulatorActivity emulator = Robolectric.buildActivity(EmulatorActivity.class, intent).setup(new Bundle()).get();
        surfaceReady(emulator);
        await(() -> emulator.running);
        assertNotEquals(0L, emulator.nativeHandle);
        // A running session hides the launch progress view and holds a nonzero native handle.
        assertEquals(View.GONE, emulator.launchProgress.getVisibility());

        // This action opens the game menu with five entries and pauses emulation; the action run
        // below with 25 ends the session.
        new EmulatorActionRunnable(emulator, 4).run();
        AlertDialog menu = shownDialog();
        assertEquals(5, menu.getListView().getAdapter().getCount());
        assertTrue(emulator.emulationPaused);
        menu.dismiss();

        new EmulatorActionRunnable(emulator, 25).run();
        await(emulator::isFinishing);
        assertFalse(emulator.running);
    }

    @Test
    public void aSessionClosedBeforeItsStartRanReleasesTheLockThatTheStartTook() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, EmulatorActivity.class).putExtra("game_path", game().getAbsolutePath());
        ActivityController<EmulatorActivity> controller = Robolectric.buildActivity(EmulatorActivity.class, intent);
        EmulatorActivity emulator = controller.get();
        // The session's worker is held twice: the startup step that the screen queues runs once
        // released, and the session start that it queues in turn waits behind the second hold.
        CountDownLatch startup = new CountDownLatch(1), running = new CountDownLatch(1), hold = new CountDownLatch(1);
        // Submitted before setup(), this task blocks the worker, so the startup step queued by
        // setup() waits behind it.
        emulator.executor.submit(() -> { startup.await(); return null; });
        controller.setup();
        // Queued after the startup step, this task signals when it starts and then blocks, which
        // keeps the session start queued by the startup step from running.
        emulator.executor.submit(() -> { running.countDown(); hold.await(); return null; });
        startup.countDown();
        // Once this returns the startup step has finished, because the worker has reached the task
        // queued after it.
        running.await();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity is destroyed while the session start is still queued; hold is released only
        // afterwards.
        controller.pause().stop().destroy();
        hold.countDown();
        // awaitTermination is true only once the executor has been shut down and its tasks have
        // ended, so destroying the activity must shut it down and the queued start must end within
        // 5 s.
        assertTrue(emulator.executor.awaitTermination(5, TimeUnit.SECONDS));
        // The next session can take the lock.
        new ResourceLock(context, "player-progress-network.lock", false).close();
    }

    /** A freshly launched session whose first profile is made at the profile check's prompt. */
    static EmulatorActivity session(Context context) throws Exception {
        Intent intent = new Intent(context, EmulatorActivity.class).putExtra("game_path", game().getAbsolutePath());
        EmulatorActivity emulator = Robolectric.buildActivity(EmulatorActivity.class, intent).setup().get();
        surfaceReady(emulator);
        AlertDialog profile = shownDialog();
        ((EditText) profile.getCurrentFocus()).setText("Alice");
        profile.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> emulator.running);
        return emulator;
    }

    @Test
    public void overlayMenuButtonOpensTheGameMenuWhoseItemsRunTheirActionsAndBResumes() throws Exception {
        EmulatorActivity emulator = session(RuntimeEnvironment.getApplication());
        // The touch overlay's menu button.
        new EmulatorTask(emulator, 1).run();
        AlertDialog menu = shownDialog();
        assertTrue(emulator.emulationPaused);
        // The rumble entry is the third of the last MENU_ACTIONS.length entries; with 7 entries
        // and 5 actions, for example, its index is 7 - 5 + 2 = 4.
        int rumble = menu.getListView().getAdapter().getCount() - EmulatorActivity.MENU_ACTIONS.length + 2;
        assertEquals(emulator.getString(R.string.rumble_title), menu.getListView().getAdapter().getItem(rumble));
        menu.getListView().performItemClick(null, rumble, rumble);
        // Choosing rumble starts RumbleTestActivity and resumes emulation rather than leaving it
        // paused.
        assertEquals(RumbleTestActivity.class.getName(), shadowOf(emulator).getNextStartedActivity().getComponent().getClassName());
        assertFalse(emulator.emulationPaused);

        // The Menu key of a keyboard or remote.
        shadowOf(Looper.getMainLooper()).idle();
        emulator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        emulator.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        // Waiting for a dialog other than the first menu shows that the Menu key opened a new one.
        await(() -> ShadowDialog.getLatestDialog() != menu);
        AlertDialog again = shownDialog();
        // The B button, sent to the dialog as a down and an up event, closes the menu and resumes
        // emulation.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
        assertFalse(emulator.emulationPaused);
        // The touch controls that the menu hid show again at the next poll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(View.VISIBLE, emulator.touchOverlay.getVisibility());
    }

    @Test
    public void aSessionInFrontAsksItsSecurityChoiceAndKeepsAVanishedControllerAsDisconnected() throws Exception {
        EmulatorActivity emulator = session(RuntimeEnvironment.getApplication());
        // The prompt is posted with the session's current callback generation and must be showing
        // afterwards.
        new EmulatorChoiceDialogRunnable(emulator.emulatorCallbackGeneration, 2, 0, 0L, emulator).run();
        assertTrue(emulator.choiceDialog != null && emulator.choiceDialog.isShowing());
        // 4242 stands for a controller that went away after the slot's device list was built.
        new DialogChoiceListener(emulator, new java.util.ArrayList<>(java.util.List.of(4242)), 1).onClick(null, 0);
        // Choosing the vanished device stores "disconnected" for slot 1 rather than a device
        // entry.
        assertEquals("disconnected", emulator.controllerPrefs.getString("slot1", null));
    }

    @Test
    public void aStagedGameLockedByTheLauncherInThisProcessStaysLocked() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A staging directory named by a fixed UUID holds a 64-byte default.xex.
        File dir = new File(ArchiveUtils.stagingRoot(context), "11111111-2222-3333-4444-555555555555");
        dir.mkdirs();
        File game = new File(dir, "default.xex");
        Files.write(game.toPath(), new byte[64]);
        try (java.nio.channels.FileChannel channel = java.nio.channels.FileChannel.open(game.toPath(), java.nio.file.StandardOpenOption.READ);
                java.nio.channels.FileLock lease = channel.lock(0L, Long.MAX_VALUE, true)) {
            // While that lock is held the claim returns null and writes no ".claimed" marker.
            assertNull(ArchiveUtils.claimSafSource(context, new Intent().putExtra("game_path", game.getPath())));
            assertFalse(new File(dir, ".claimed").exists());
        }
    }

    @Test
    public void aSessionRecordsACompatibilityReportOfItsGame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (CompatibilityReportDatabase reports = new CompatibilityReportDatabase(context)) {
            // Reporting is switched on through the database's "enabled" preference before the
            // session starts.
            reports.setPref("enabled", "true");
        }
        EmulatorActivity emulator = session(context);
        assertNotNull(emulator.compatRecorder);
        // Ending the session closes the recorder, which must leave exactly one report that is no
        // longer active and a session record with one segment.
        new EmulatorActionRunnable(emulator, 25).run();
        await(() -> emulator.compatRecorder.closed);
        try (CompatibilityReportDatabase reports = new CompatibilityReportDatabase(context)) {
            await(() -> reports.countNonActiveReports() == 1);
        }
        assertEquals(1, emulator.compatRecorder.session.getJSONArray("segments").length());
        await(() -> {
            // The lock counts as free once ResourceLock(context, false) opens without throwing;
            // any exception is taken as still busy, so await tries again.
            try (ResourceLock free = new ResourceLock(context, false)) {
                return true;
            } catch (Exception busy) {
                return false;
            }
        });
    }
}
