/*
 * Schedules and performs uploads of compatibility report batches, either as a one-off manual
 * request or on a periodic timer. enqueueManual and enqueueAutomatic build requests for this
 * class, all tagged "compatibility", and a() makes one upload attempt. CompatibilityReportDatabase
 * prefs carry state between runs: manualDue holds a deferred manual request, lastAutomatic times
 * the interval, and lastError and nextAllowed record the last outcome. Each run checks the stored
 * session and takes two ResourceLocks. It then builds a batch, posts it, and picks its return
 * value from the HTTP status.
 */
package jp.pridanex.emulator;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class CompatibilityUpload extends Worker {
    public CompatibilityUpload(Context context, WorkerParameters parameters) {
        super(context, parameters);
    }

    /**
     * Sets the input "manual" to true, which makes a() skip the interval check and label the batch
     * "manual"; the request is passed to gm.m under the name "compatibility-manual".
     */
    public static void enqueueManual(Context context) {
        A1.f_2 gm = s1.s_2.I(context);
        h1.x_2 request = new r1.u_2(CompatibilityUpload.class);
        LinkedHashMap inputValues = new LinkedHashMap();
        inputValues.put("manual", Boolean.TRUE);
        r1.f_2 input = new r1.f_2(inputValues);
        Y1.a_2.R(input);
        ((A1.q_2) request.b).e = input;
        Object none = B1.k_2.b;
        LinkedHashSet triggers = new LinkedHashSet();
        r1.d_2 constraints = new r1.d_2(new B1.k_2(null), 2, false, false, false, false, -1L, -1L, J1.o_2.q0(triggers));
        ((A1.q_2) request.b).j = constraints;
        ((Set) request.c).add("compatibility");
        gm.m("compatibility-manual", (r1.v_2) request.b());
    }

    /**
     * With reporting disabled, only the "compatibility" tag is passed to gm.G and nothing is
     * queued.
     */
    public static void enqueueAutomatic(Context context) {
        try (CompatibilityReportDatabase storage = new CompatibilityReportDatabase(context)) {
            s1.s_2 gm = s1.s_2.I(context);
            if (!storage.isEnabled()) {
                gm.G("compatibility");
            } else {
                // A manual request that a() deferred because of a live active report is queued
                // again here once that report is gone.
                if (storage.getPref("manualDue", "false").equals("true")
                        && !storage.hasLiveActiveReport()) {
                    enqueueManual(context);
                }
                Object none = B1.k_2.b;
                LinkedHashSet triggers = new LinkedHashSet();
                r1.d_2 constraints = new r1.d_2(new B1.k_2(null), 2, false, false, false, false, -1L, -1L, J1.o_2.q0(triggers));

                h1.x_2 request = (r1.A_2) new r1.A_2(CompatibilityUpload.class, storage.getIntervalHours()).h(storage.getIntervalHours(), TimeUnit.HOURS);
                ((A1.q_2) request.b).j = constraints;
                ((Set) request.c).add("compatibility");
                gm.H("compatibility-periodic", 3, (r1.B_2) request.b());
                // Runs once right away when the last automatic upload is older than the interval.
                if (System.currentTimeMillis() - Long.parseLong(storage.getPref("lastAutomatic", "0")) >= storage.getIntervalHours() * 3600000L) {
                    // With a 24-hour interval the threshold is 86,400,000 ms. Because
                    // lastAutomatic defaults to "0", a device with no automatic upload yet gets
                    // this catch-up. A stored value that is not a number makes Long.parseLong
                    // throw out of this method.
                    h1.x_2 request2 = new r1.u_2(CompatibilityUpload.class);
                    ((A1.q_2) request2.b).j = constraints;
                    ((Set) request2.c).add("compatibility");
                    gm.m("compatibility-catchup", (r1.v_2) request2.b());
                }
            }
        }
    }

    /**
     * Disabled reporting, a missing session, a deferred or throttled run, a null batch and most
     * failed statuses return r1.r_2. A failed applyBatchResults, a status of 500 or more, an
     * IOException or any other exception returns r1.q_2.
     */
    @Override
    @SuppressWarnings("try")
    public final r1.s_2 a() {
        Context context = this.a;
        try (CompatibilityReportDatabase reportDatabase = new CompatibilityReportDatabase(context)) {
            if (!reportDatabase.isEnabled() || CloudApi.readSession(context) == null)
                return new r1.r_2();

            WorkerParameters parameters = this.b;
            if (reportDatabase.hasLiveActiveReport()) {
                // A manual request is remembered so it can be queued again later.
                if (parameters.b.b("manual")) {
                    reportDatabase.setPref("manualDue", "true");
                }
                return new r1.r_2();
            }

            // Only automatic runs are throttled. With a 6-hour interval, an automatic run 5 hours
            // after the last automatic upload returns here, while a manual run goes on.
            if (!parameters.b.b("manual")
                    && System.currentTimeMillis() - Long.parseLong(reportDatabase.getPref("lastAutomatic", "0")) < reportDatabase.getIntervalHours() * 3600000L) {
                return new r1.r_2();
            }

            // Both locks are held while the batch is built and sent.
            try (ResourceLock userLock = new ResourceLock(context, false);
                 ResourceLock managementLock = new ResourceLock(context, "compatibility-management.lock", false)) {

                // b() and the enabled flag are read again once the locks are held, since either
                // may differ from the earlier check; the same pair is checked once more before the
                // network call.
                if (b() || !reportDatabase.isEnabled()) {
                    return new r1.r_2();
                }

                JSONObject session = CloudApi.loadSession(context);
                CloudApi.checkSession(session);
                String userId = session.getJSONObject("user").getString("id");
                String mode = parameters.b.b("manual") ? "manual" : "automatic";
                JSONObject batch = reportDatabase.claimBatch(userId, mode);

                // On a null batch nothing is posted and manualDue is cleared, so a deferred manual
                // request is not queued again.
                if (batch == null) {
                    reportDatabase.setPref("manualDue", "false");
                    return new r1.r_2();
                }

                if (b() || !reportDatabase.isEnabled()) {
                    return new r1.r_2();
                }

                I.m_2 result = CloudApi.postJson(
                        "/functions/v1/compatibility-sessions",
                        session.getString("access_token"),
                        batch
                );

                JSONObject responseBody = (JSONObject) result.e;
                int responseCode = result.d;

                if (responseCode == 200) {
                    if (!reportDatabase.applyBatchResults(userId, batch, responseBody)) {
                        return new r1.q_2();
                    }
                    // The mode is read back from the batch, and only automatic uploads move
                    // lastAutomatic, so a manual upload never delays the next automatic one.
                    if (batch.getString("mode").equals("automatic")) {
                        reportDatabase.setPref("lastAutomatic", Long.toString(System.currentTimeMillis()));
                    }
                    reportDatabase.setPref("lastError", "");
                    reportDatabase.setPref("manualDue", "false");
                    return new r1.r_2();
                }

                reportDatabase.setPref("lastError", Integer.toString(responseCode));

                if (responseCode == 429) {
                    reportDatabase.setPref("nextAllowed", responseBody.optString("nextAllowedAt"));
                    return new r1.r_2();
                }

                // For example, 503 returns r1.q_2, while 400 returns r1.r_2 with only lastError
                // updated.
                return responseCode >= 500 ? new r1.q_2() : new r1.r_2();

            } catch (LibraryIOException e) {
                // These two exception types set lastError to "profile" and "401"; a plain
                // IOException returns r1.q_2 without touching lastError.
                reportDatabase.setPref("lastError", "profile");
                return new r1.r_2();
            } catch (WorkStoppedException e) {
                reportDatabase.setPref("lastError", "401");
                return new r1.r_2();
            } catch (IOException e) {
                return new r1.q_2();
            }
        } catch (Exception exception) {
            // This also covers JSON errors from the session or response and a failure to open the
            // database.
            return new r1.q_2();
        }
    }
}
