/*
 * Exercises CompatibilityReportDatabase directly and through CompatibilityActivity: reports are
 * saved as active, turned into drafts, grouped into one page per game, recovered, excluded and
 * claimed in batches. The screen test writes with one database instance, closes it, and opens
 * another to watch the activity's delete land.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The compatibility report manager over its local report database. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CompatibilityActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A report as these tests build it: an id plus a game object holding the title id and title.
     */
    private static JSONObject report(String id, String titleId, String name) throws Exception {
        return new JSONObject().put("id", id).put("game", new JSONObject().put("titleId", titleId).put("title", name));
    }

    /** Records a finished game session as a draft, the way the recorder does. */
    private static void draft(CompatibilityReportDatabase db, JSONObject report) throws Exception {
        // saveActiveReport returns false while reporting is off, so callers set the enabled pref
        // first; the update with true then makes the report a listed draft.
        assertTrue(db.saveActiveReport(report));
        assertTrue(db.updateActiveReport(report, true));
    }

    @Test
    public void listsDraftReportsByGame() throws Exception {
        CompatibilityReportDatabase db = new CompatibilityReportDatabase(app);
        db.setPref("enabled", "true");
        draft(db, report("r1", "4d530064", "Sample Racer"));
        draft(db, report("r2", "4d530064", "Sample Racer"));
        db.close();

        StartHarness harness = new StartHarness();
        harness.run("CompatibilityActivity", "", "");
        CompatibilityActivity activity = (CompatibilityActivity) harness.top();
        List<String> shown = DataJobs.awaitText(activity, "Sample Racer");
        // Two drafts of one title make a single page whose summary counts them.
        assertTrue(shown.toString(), shown.contains("Drafts 2 · Ready to send 0 · On hold 0"));

        shadowOf(activity.reportList).performItemClick(0);
        DataJobs.awaitText(activity, "Sample Racer · 2 reports");
        // Delete is only checked once loading has ended and a selection exists.
        DataJobs.await(() -> !activity.loading && activity.selection != null);
        assertTrue("Delete is enabled for a selected report", DataJobs.clickable(activity, "Delete").isEnabled());
        DataJobs.click(activity, "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        CompatibilityReportDatabase after = new CompatibilityReportDatabase(app);
        // A second database instance waits for the delete to land before the screen is checked for
        // the singular count.
        DataJobs.await(() -> after.getCompatibilityPages().get(0).reportCount == 1);
        after.close();
        DataJobs.awaitText(activity, "Sample Racer · 1 report");
    }

    @Test
    public void reportStatesFollowTheirProcessAndTheSettings() throws Exception {
        CompatibilityReportDatabase db = new CompatibilityReportDatabase(app);
        JSONObject first = report("r1", "4d530064", "Sample Racer");
        assertFalse("nothing is recorded while reporting is off", db.saveActiveReport(first));
        db.setPref("enabled", "true");
        assertTrue(db.saveActiveReport(first));
        assertEquals("an active report is not listed", 0, db.getCompatibilityPages().size());
        // Rewriting birth lets recoverOrphanedReports treat r1 as orphaned, which lists it and
        // stores its id under the prompt pref.
        db.getWritableDatabase().execSQL("UPDATE reports SET birth='gone:1' WHERE id='r1'");
        db.recoverOrphanedReports();
        assertEquals(1, db.getCompatibilityPages().get(0).reportCount);
        assertEquals("r1", db.getPref("prompt", ""));

        db.setExclusion("4D530064", "Sample Racer", true);
        // The exclusion was set with an upper-case title id, yet it stops a report whose id is
        // lower case.
        assertFalse("an excluded title records nothing", db.saveActiveReport(report("r2", "4d530064", "Sample Racer")));
        assertTrue(db.getCompatibilityPages().get(0).excluded);
        db.close();
    }

    @Test
    public void aBatchLeavesOutReportsItCannotSend() throws Exception {
        CompatibilityReportDatabase db = new CompatibilityReportDatabase(app);
        db.setPref("enabled", "true");
        draft(db, report("r1", "", "Homebrew"));
        db.setRating("r1", "playable");
        // An empty title id keeps the only rated report out, so no batch is claimed and lastError
        // reads identity.
        assertNull("a report of no known title is not sent", db.claimBatch("user", "manual"));
        assertEquals("identity", db.getPref("lastError", ""));

        // A note of 401 × 1024 characters makes r2 too big for any batch; the claim skips it and
        // still sends r3.
        draft(db, report("r2", "4d530064", "Sample Racer").put("note", new String(new char[401 * 1024]).replace('\0', 'x')));
        db.setRating("r2", "playable");
        draft(db, report("r3", "4d530064", "Sample Racer"));
        db.setRating("r3", "playable");
        JSONObject batch = db.claimBatch("user", "manual");
        assertNotNull("a report too big for any batch does not hold back later ones", batch);
        assertEquals(1, batch.getJSONArray("reports").length());
        assertEquals("r3", batch.getJSONArray("reports").getJSONObject(0).getString("id"));
        db.close();
    }

    @Test
    public void aFailedTaskReportsItsOwnError() throws Exception {
        CompatibilityActivity activity = org.robolectric.Robolectric.buildActivity(CompatibilityActivity.class).get();
        try {
            // execute rethrows the task's own IOException with its message intact, neither
            // swallowing nor wrapping it.
            new TaskRunner(6, activity, (ThrowingTask) () -> {
                throw new java.io.IOException("Sign-in failed");
            }).execute();
            throw new AssertionError("the task's error is lost");
        } catch (java.io.IOException error) {
            assertEquals("Sign-in failed", error.getMessage());
        }
    }
}
