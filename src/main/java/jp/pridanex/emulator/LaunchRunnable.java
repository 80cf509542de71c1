/*
 * Resolves game data off the UI thread for GameLaunchActivity and posts the outcome back through
 * runOnUiThread, tagged with requestId so replies can be matched to requests. Kind 0 resolves the
 * URI and builds a launch intent; any other kind reads the game info and loads its cover bitmap.
 * Built for a SafLaunchActivity, it runs one step of the SAF launch flow for a FileLockHandle,
 * chosen by kind. Kinds 0 and 2 release the handle's lease through ArchiveUtils. Kind 1 gives the
 * handle to the activity and starts loading its data file. If the activity can no longer use it,
 * kind 1 schedules a kind 2 release on the common pool instead. Any other kind checks for a
 * ".claimed" marker file to choose between releasing the lease and closing the handle.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.concurrent.CompletableFuture;

public final class LaunchRunnable implements Runnable {
  public final int taskKind;
  public final GameLaunchActivity activity;
  public final Uri uri;
  public final int requestId;
  public final int kind;
  public final SafLaunchActivity safActivity;
  public final FileLockHandle document;

  public LaunchRunnable(final GameLaunchActivity activity, final Uri uri, final int requestId,
          final int taskKind) {
    this.taskKind = taskKind;
    this.activity = activity;
    this.uri = uri;
    this.requestId = requestId;
    this.kind = 0;
    this.safActivity = null;
    this.document = null;
  }

  public LaunchRunnable(SafLaunchActivity activity, FileLockHandle document, int kind) {
    this.kind = kind;
    this.safActivity = activity;
    this.document = document;
    this.taskKind = 0;
    this.activity = null;
    this.uri = null;
    this.requestId = 0;
  }

  @Override
  public final void run() {
    if (this.safActivity != null) {
        FileLockHandle document = this.document;
        SafLaunchActivity activity = this.safActivity;
        switch (this.kind) {
            case 0:
                ArchiveUtils.releaseLease(activity, document);
                return;
            case 1:
                // The session is stored before the usability check, so the activity holds the
                // handle even when the load is skipped.
                activity.session = document;
                if (activity.isUsable()) {
                    String path = document.file.getAbsolutePath();
                    // isUsable is checked again just before the path is stored. If it now returns
                    // false, nothing is stored and no release is scheduled.
                    if (activity.isUsable()) {
                        activity.contentPath = path;
                        activity.startLoadIfReady();
                    }
                    return;
                }
                // The release runs off the current thread through CompletableFuture.runAsync.
                CompletableFuture.runAsync(new LaunchRunnable(activity, document, 2));
                return;
            case 2:
                ArchiveUtils.releaseLease(activity, document);
                return;
            default:
                // The marker sits inside the handle's lockFile directory. It decides between
                // releaseLease and a plain close.
                if (new File(document.lockFile, ".claimed").isFile()) {
                    ArchiveUtils.releaseLease(activity, document);
                } else {
                    document.close();
                }
                return;
        }
    }
    final Uri uri = this.uri;
    switch (this.taskKind) {
      case 0:
        int requestId = this.requestId;
        @SuppressWarnings("unused")
        int none = GameLaunchActivity.NONE;
        GameLaunchActivity activity = this.activity;

        try {
          GameEntry game = activity.resolveGame(activity.appContext, uri);
          Intent intent = activity.createLaunchIntent(activity.appContext, game);
          activity.runOnUiThread(new DeferredUiTask(activity, requestId, intent, 5));
        } catch (Exception | LinkageError ex) {
          activity.runOnUiThread(new GameLaunchErrorRunnable(activity, requestId, ex, 0));
        }

        return;
      default:
        requestId = this.requestId;
        none = GameLaunchActivity.NONE;
        activity = this.activity;

        try {
          GameEntry game = activity.readGameInfo(activity.appContext, uri);
          Bitmap coverBitmap =
              GameLaunchActivity.loadCoverBitmap(activity.appContext, game);
          activity.runOnUiThread(new DispatchRunnable5(activity, requestId, game, coverBitmap, 2));
        } catch (Exception | LinkageError ex) {
          // Errors from the info-and-cover path are posted with marker 1.
          activity.runOnUiThread(new GameLaunchErrorRunnable(activity, requestId, ex, 1));
        }
    }
  }
}
