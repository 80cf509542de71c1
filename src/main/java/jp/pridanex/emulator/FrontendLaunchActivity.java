/*
 * A game-launch activity that accepts game-shortcut URIs, plus any other URI that
 * EmulatorUtils2.resolveLaunchUri can turn into a launch URI. copyViewIntent rewrites incoming
 * intents into a bare MAIN or VIEW intent. Shortcut URIs are resolved by the parent class; all
 * other URIs are resolved directly as game files. Launch intents get the return_to_frontend extra.
 * Before falling back to the parent's splash launch, it tries to reuse a running task of this app.
 */
package jp.pridanex.emulator;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;

public final class FrontendLaunchActivity extends GameLaunchActivity {
   @Override
   public final boolean isSupportedUri(Uri gameUri) {
      // Shortcut URIs are always accepted. Any other URI is accepted only if resolving its string,
      // with no action and no extras, gives a non-null launch URI. A null URI is rejected.
      if (!GameShortcuts.isGameUri(gameUri)) {
         return gameUri != null && EmulatorUtils2.resolveLaunchUri(null, new String[0], gameUri.toString()) != null;
      } else {
         return true;
      }
   }

   @Override
   public final Intent createLaunchIntent(Context context, GameEntry game) {
      Intent intent = EmulatorUtils2.buildGameLaunchIntent(context, game).putExtra("jp.pridanex.emulator.return_to_frontend", true);
      return intent;
   }

   @Override
   public final int getDefaultMessageId() {
      return 2131558631;
   }

   @Override
   public final void launchSplashActivity() {
      // Scans this app's tasks for one whose root is the launcher, splash, emulator or session
      // activity. The first match is brought to the front and no new splash is started. With no
      // manager or no match, the parent launch runs.
      ActivityManager manager = getSystemService(ActivityManager.class);
      if (manager != null) {
         for (ActivityManager.AppTask task : manager.getAppTasks()) {
            try {
               ActivityManager.RecentTaskInfo info = task.getTaskInfo();
               ComponentName root;
               if (info == null) {
                  root = null;
               } else {
                  root = info.baseActivity;
               }

               if (root != null && this.getPackageName().equals(root.getPackageName())
                  && (LauncherActivity.class.getName().equals(root.getClassName())
                  || SplashActivity.class.getName().equals(root.getClassName())
                  || EmulatorActivity.class.getName().equals(root.getClassName())
                  || SessionActivity.class.getName().equals(root.getClassName()))) {
                  task.moveToFront();
                  return;
               }
            } catch (IllegalArgumentException e) {
               // The task is gone; check the next one.
            }
         }
      }

      super.launchSplashActivity();
   }

   @Override
   public final boolean isHandledElsewhere(Intent intent) {
      // Only a MAIN action with no data counts as handled elsewhere. MAIN with data, or any other
      // action, is processed here.
      return intent != null && "android.intent.action.MAIN".equals(intent.getAction()) && intent.getData() == null;
   }

   @Override
   public final GameEntry resolveGame(Context context, Uri gameUri) throws IOException {
      // Non-shortcut URIs are passed as their string form, so gameUri must not be null on that
      // path.
      return GameShortcuts.isGameUri(gameUri) ? super.resolveGame(context, gameUri) : EmulatorUtils.resolveGameFile(context, gameUri.toString());
   }

   @Override
   public final GameEntry readGameInfo(Context context, Uri gameUri) throws IOException {
      return GameShortcuts.isGameUri(gameUri) ? super.readGameInfo(context, gameUri) : EmulatorUtils.resolveGameFile(context, gameUri.toString());
   }

   @Override
   public final Intent copyLaunchIntent(Intent source) {
      try {
         String action = source == null ? null : source.getAction();
         String data = source == null ? null : source.getDataString();
         String[] launchExtras = new String[3];
         String[] extraNames = new String[]{"rom", "rom_path", "game_path"};

         // An extra named rom, rom_path or game_path that is present but reads back as null stops
         // processing with a bare VIEW intent. getStringExtra returns null when the stored value
         // is not a String.
         for (int i = 0; source != null && i < 3; i++) {
            if (source.hasExtra(extraNames[i])) {
               launchExtras[i] = source.getStringExtra(extraNames[i]);
               if (launchExtras[i] == null) {
                  return new Intent("android.intent.action.VIEW");
               }
            }
         }

         boolean viewAction = action == null || "android.intent.action.VIEW".equals(action) || "android.intent.action.MAIN".equals(action);
         boolean hasLaunchExtra = launchExtras[0] != null || launchExtras[1] != null || launchExtras[2] != null;
         // For example: MAIN with no data and no extras gives MAIN; VIEW with a shortcut URI and
         // no extras keeps that URI; a VIEW with a rom extra goes through resolveLaunchUri.
         if ((action == null || "android.intent.action.MAIN".equals(action)) && data == null && !hasLaunchExtra) {
            return new Intent("android.intent.action.MAIN");
         } else {
            Uri uri = data == null ? null : Uri.parse(data);
            if (viewAction && GameShortcuts.isGameUri(uri) && !hasLaunchExtra) {
               return new Intent("android.intent.action.VIEW", uri);
            } else {
               String launchUri = EmulatorUtils2.resolveLaunchUri(action, launchExtras, data);
               // When resolution returns null, the result is a VIEW intent with no data.
               return launchUri == null ? new Intent("android.intent.action.VIEW") : new Intent("android.intent.action.VIEW", Uri.parse(launchUri));
            }
         }
      } catch (RuntimeException e) {
         return new Intent("android.intent.action.VIEW");
      }
   }
}
