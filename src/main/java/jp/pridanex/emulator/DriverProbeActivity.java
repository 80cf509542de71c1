/*
 * Tests a graphics driver inside this activity's process and reports the outcome through a
 * ResultReceiver taken from the launch intent. onCreate starts a 20-second timeout and a "Driver
 * probe" thread that runs runProbe. runProbe loads the native library, calls probeNative and posts
 * the report to the UI thread as a DriverProbeTask. Progress stages are sent with result code 100,
 * and finishProbe sends the final result once, guarded by finished. onDestroy reports a
 * cancellation if no result was sent and then kills the process, and any request arriving while
 * the probe runs is refused with probe-busy/0.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.File;
import java.util.Locale;

public final class DriverProbeActivity extends TvAwareActivity {
  public static final int DEFAULT_FLAGS = (int) 0L;

  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Holds the last validated stage, which is read to build the no-result reason. It is volatile
   * because the probe thread writes it through stageNative.
   */
  public volatile String probeStage = "starting";
  /**
   * Set by finishProbe so that at most one final result is sent, and checked by onDestroy.
   */
  public boolean finished;
  public final DispatchRunnable3 timeoutTask = new DispatchRunnable3(11, this);

  // Runs on the probe thread: loads the native library, probes the driver and logs a summary.
  public static void runProbe(DriverProbeActivity activity, String driverId) {
    activity.stageNative("java-init");
    String report;
    // The lock spans both library loading and the probe. Any Exception or LinkageError, such as a
    // missing library, is logged and replaced by the java-init error report.
    try (ResourceLock lock = new ResourceLock(activity.getFilesDir())) {
      System.loadLibrary("xenia-app");
      NativeRuntime.init(activity);
      DriverEntry driver;
      if (driverId != null && !driverId.isEmpty()) {
        driver = new DriverStore(activity).loadDriver(driverId);
      } else {
        driver = null;
      }
      Bundle config = new Bundle();
      // Launch options for the driver and title are filled into config, and only its layer config
      // string is passed on. A null driver id is passed as "".
      new DriverStore(activity).putDriverConfig(config, driverId == null ? "" : driverId,
          activity.getIntent().getIntExtra("title_id", 0));
      String driverPath;
      if (driver != null && !driver.libraryName.isEmpty()) {
        driverPath = new File(driver.directory, driver.libraryName).getAbsolutePath();
      } else {
        driverPath = "";
      }
      // isTurnip is true when the driver name plus the library name, lower-cased, contains
      // "turnip" or "freedreno" anywhere. The (?s) flag lets the pattern match across newlines.
      report = activity.probeNative(driverPath, activity.getApplicationInfo().nativeLibraryDir,
          config.getString("android_vulkan_layer_config", ""),
          driver != null && (driver.name + " " + driver.libraryName).toLowerCase(Locale.ROOT)
              .matches("(?s).*(turnip|freedreno).*"),
          activity.getIntent().getIntExtra("validation", 0));
    } catch (Exception | LinkageError e) {
      Log.e("xenia", "Driver probe failed", e);
      report = "X360_PROBE_ERROR:java-init/0";
    }
    StringBuilder summary = new StringBuilder("Probe ");
    String verdict;
    // A backend error prefix gives INCOMPATIBLE, any other probe error gives FAILED, and
    // everything else gives PASSED.
    if (report != null && report.startsWith("X360_BACKEND_ERROR:")) {
      verdict = "INCOMPATIBLE";
    } else {
      verdict = ProbeResultCodes.isProbeError(report) ? "FAILED" : "PASSED";
    }
    // The logged package is the driver id only if it matches hashPattern. Otherwise "invalid"
    // is logged, and "system" is logged when no id was given.
    summary.append(verdict).append(" package=")
        .append(driverId != null && !driverId.isEmpty()
            ? ProbeResultCodes.hashPattern.matcher(driverId).matches() ? driverId : "invalid"
            : "system")
        .append(" ");
    String detail = "";
    // Error reports are logged only as a validated code. For "X360_PROBE_ERROR:foo", substring(17)
    // skips the 17-character prefix and leaves "foo" to validate. If neither a code nor a backend
    // reason validates, detail stays empty.
    if (!ProbeResultCodes.isProbeError(report)) {
      detail = report;
    } else {
      String resultCode = null;
      if (report != null && report.startsWith("X360_PROBE_ERROR:")) {
        resultCode = ProbeResultCodes.validateResultCode(report.substring(17));
      }
      String backendError = ProbeResultCodes.backendErrorReason(report);
      if (resultCode != null) {
        detail = "X360_PROBE_ERROR:".concat(resultCode);
      } else if (backendError != null) {
        detail = "X360_BACKEND_ERROR:".concat(backendError);
      }
    }
    Log.i("X360Graphics", summary.append(detail).toString());
    // The report returns to the UI thread as a DriverProbeTask with action 1.
    activity.runOnUiThread(new DriverProbeTask(activity, report, 1));
  }

  private native String probeNative(String driverPath, String nativeLibDir,
      String layerConfig, boolean isTurnip, int validationLayers);
  private void stageNative(String stage) {
    String validated = ProbeResultCodes.validateStage(stage);
    // Stages that fail validation are dropped, leaving both probeStage and the caller unchanged.
    if (validated == null) return;
    probeStage = validated;
    Bundle extras = new Bundle();
    extras.putString("driver_id",
        getIntent().getStringExtra("driver_id"));
    extras.putString("probe_stage", validated);
    // Stage updates use result code 100, which differs from RESULT_OK (-1) and RESULT_CANCELED
    // (0).
    sendResult(getIntent(), 100, extras);
  }

  public final void finishProbe(String report) {
    if (finished) return;
    finished = true;
    Bundle result = new Bundle();
    result.putString("driver_id",
        getIntent().getStringExtra("driver_id"));
    String backendError = ProbeResultCodes.backendErrorReason(report);
    String resultCode = report == null || !report.startsWith("X360_PROBE_ERROR:")
        ? null : ProbeResultCodes.validateResultCode(report.substring(17));
    if (backendError != null)
        result.putString("backend_error", backendError);
    // On any probe error the report is cleared, so the result is RESULT_CANCELED with probe_error.
    // The fallback reason is the stage-based no-result reason for a null report, and
    // invalid-probe-result/0 otherwise.
    if (ProbeResultCodes.isProbeError(report)) {
      result.putString("probe_error",
          ProbeResultCodes.resolveProbeError(resultCode, backendError,
              report == null ? ProbeResultCodes.noResultReason(probeStage)
              : "invalid-probe-result/0"));
      report = null;
    }
    result.putString("report", report);
    sendResult(getIntent(),
        report == null ? RESULT_CANCELED : RESULT_OK, result);
    // Finishing leads to onDestroy, which then finds finished set and only kills the process.
    finishAndRemoveTask();
  }

  @Override public final void onCreate(Bundle saved) {
    super.onCreate(saved);
    setContentView(SidebarLayout.createPlaceholder(this,
        getString(R.string.activity_probe_testing)));
    // The timeout task runs if the activity is still alive after 20000 ms, and onDestroy removes
    // it.
    mainHandler.postDelayed(timeoutTask, 20000L);
    String driverId = getIntent().getStringExtra("driver_id");
    Log.i("X360Graphics", "Probe started package="
        .concat(driverId != null && !driverId.isEmpty()
            ? ProbeResultCodes.hashPattern.matcher(driverId).matches() ? driverId : "invalid"
            : "system"));
    stageNative("starting");
    // The probe runs off the main thread while the testing placeholder stays on screen.
    new Thread(new DriverProbeTask(this, driverId, 0), "Driver probe").start();
  }

  @Override public final void onDestroy() {
    mainHandler.removeCallbacks(timeoutTask);
    // Without a final result, the caller still gets RESULT_CANCELED, with a reason derived from
    // the last stage reached.
    if (!finished) {
      Intent launch = getIntent();
      Intent intent = getIntent();
      String reason = ProbeResultCodes.noResultReason(probeStage);
      Bundle result = new Bundle();
      result.putString("driver_id",
          intent.getStringExtra("driver_id"));
      result.putString("probe_error",
          ProbeResultCodes.resolveProbeError(null, null, reason));
      sendResult(launch, RESULT_CANCELED, result);
    }
    super.onDestroy();
    // The process is killed on every destroy, including after a normal finish.
    android.os.Process.killProcess(android.os.Process.myPid());
  }

  public static void sendResult(Intent launch, int resultCode,
      Bundle extras) {
    // On API 33 and later the receiver is read through BuildHelper, and older versions read the
    // probe_result parcelable extra. With no receiver, nothing is sent.
    ResultReceiver receiver = Build.VERSION.SDK_INT >= 33
        ? (ResultReceiver) compat.GameStateFactory.getResultReceiver(launch)
        : (ResultReceiver) launch.getParcelableExtra("probe_result");
    if (receiver != null) receiver.send(resultCode, extras);
  }

  @Override public final void onNewIntent(Intent intent) {
    // A new intent arriving while this instance lives is answered at once with probe-busy/0
    // through that intent's own receiver, and the running probe continues untouched.
    super.onNewIntent(intent);
    Log.w("X360Graphics",
        "Probe busy; concurrent request rejected");
    Bundle result = new Bundle();
    result.putString("driver_id",
        intent.getStringExtra("driver_id"));
    result.putString("probe_error",
        ProbeResultCodes.resolveProbeError(null, null,
            "probe-busy/0"));
    sendResult(intent, RESULT_CANCELED, result);
  }

}
