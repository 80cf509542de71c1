/*
 * Resolves game data off the UI thread for GameLaunchActivity and posts the outcome back through
 * runOnUiThread, tagged with requestId so replies can be matched to requests. Kind 0 resolves the
 * URI and builds a launch intent; any other kind reads the game info and loads its cover bitmap.
 */
package jp.pridanex.emulator;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public final class LaunchRunnable implements Runnable {
  public final int taskKind;
  public final GameLaunchActivity activity;
  public final Uri uri;
  public final int requestId;

  public LaunchRunnable(final GameLaunchActivity activity, final Uri uri, final int requestId,
          final int taskKind) {
    this.taskKind = taskKind;
    this.activity = activity;
    this.uri = uri;
    this.requestId = requestId;
  }

  @Override
  public final void run() {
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
