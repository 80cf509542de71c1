/*
 * Stands in for androidx.profileinstaller.ProfileInstallReceiver (from the profileinstaller AAR):
 * the broadcast receiver that tools use to install, skip or save the app's baseline profile. It
 * answers with the library's result codes: with no baseline profile in the assets (or no ART to
 * install one into), INSTALL_PROFILE answers 6 or 3; SKIP_FILE writes or deletes the skip file
 * (10, 11); SAVE_PROFILE signals the process to save its profile (12, or 13 where it cannot);
 * BENCHMARK_OPERATION DROP_SHADER_CACHE empties the code cache (14, or 15).
 */
package androidx.profileinstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfileInstallReceiver extends BroadcastReceiver {
    public static final String ACTION_INSTALL_PROFILE = "androidx.profileinstaller.action.INSTALL_PROFILE";
    public static final String ACTION_SKIP_FILE = "androidx.profileinstaller.action.SKIP_FILE";
    public static final String ACTION_SAVE_PROFILE = "androidx.profileinstaller.action.SAVE_PROFILE";
    public static final String ACTION_BENCHMARK_OPERATION = "androidx.profileinstaller.action.BENCHMARK_OPERATION";
    private static final String SKIP_FILE = "profileinstaller_profileWrittenFor_lastUpdateTime.dat";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Bundle extras = intent.getExtras();
        if (ACTION_INSTALL_PROFILE.equals(action)) {
            setResultCode(installProfile(context));
        } else if (ACTION_SKIP_FILE.equals(action) && extras != null) {
            String operation = extras.getString("EXTRA_SKIP_FILE_OPERATION");
            File skipFile = new File(context.getFilesDir(), SKIP_FILE);
            if ("WRITE_SKIP_FILE".equals(operation)) {
                try (FileOutputStream out = new FileOutputStream(skipFile)) {
                    out.write(Long.toString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).lastUpdateTime).getBytes());
                    setResultCode(10);
                } catch (Exception e) {
                    Log.e("ProfileInstaller", "RESULT_IO_EXCEPTION", e);
                    setResultCode(7);
                }
            } else if ("DELETE_SKIP_FILE".equals(operation)) {
                skipFile.delete();
                setResultCode(11);
            }
        } else if (ACTION_SAVE_PROFILE.equals(action)) {
            try {
                Process.sendSignal(Process.myPid(), 10);
                setResultCode(12);
            } catch (RuntimeException | LinkageError e) {
                setResultCode(13);
            }
        } else if (ACTION_BENCHMARK_OPERATION.equals(action) && extras != null) {
            if ("DROP_SHADER_CACHE".equals(extras.getString("EXTRA_BENCHMARK_OPERATION"))) {
                setResultCode(deleteContents(context.getCodeCacheDir()) ? 14 : 15);
            } else {
                setResultCode(16);
            }
        }
    }

    private static int installProfile(Context context) {
        try (InputStream profile = context.getAssets().open("dexopt/baseline.prof")) {
            // A profile exists, but there is no ART runtime here to compile it into.
            Log.d("ProfileInstaller", "RESULT_UNSUPPORTED_ART_VERSION");
            return 3;
        } catch (IOException e) {
            Log.e("ProfileInstaller", "RESULT_BASELINE_PROFILE_NOT_FOUND", e);
            return 6;
        }
    }

    private static boolean deleteContents(File directory) {
        File[] children = directory.listFiles();
        if (children == null) {
            return false;
        }
        boolean ok = true;
        for (File child : children) {
            ok &= (!child.isDirectory() || deleteContents(child)) && child.delete();
        }
        return ok;
    }
}
