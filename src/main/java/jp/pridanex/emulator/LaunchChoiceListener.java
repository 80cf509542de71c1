/*
 * Click listener of the launcher's game dialogs. Kind 1 is the positive button of the legal-use
 * confirmation: the game starts. Kind 0 is the game's action menu, in the order of its items:
 * open (the checked launch), open with another app, open with the PiP companion app, the game's
 * guide on the web, a home-screen shortcut to that guide, touch controls, a home-screen shortcut
 * to the touch controls editor, the game's settings (recommended settings), controller shortcuts,
 * pin to the home screen, custom artwork, start this game when the app starts, and the game's
 * information.
 */
package jp.pridanex.emulator;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.widget.Toast;

import androidx.core.content.FileProvider;

public final class LaunchChoiceListener implements DialogInterface.OnClickListener {
    public final LauncherActivity activity;
    public final GameEntry game;
    public final int kind;

    public LaunchChoiceListener(LauncherActivity activity, GameEntry game, int kind) {
        this.activity = activity;
        this.game = game;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        LauncherActivity activity = this.activity;
        GameEntry game = this.game;
        if (kind == 1) {
            activity.startActivity(EmulatorUtils2.buildGameLaunchIntent(activity, game));
            return;
        }
        try {
            switch (which) {
                case 0:
                    new LauncherItemTask(activity, game, 1).run();
                    break;
                case 1: {
                    // A file path goes to the other app as a content URI of the app's file provider:
                    // a file:// URI leaving the app throws FileUriExposedException since Android 7.
                    Uri uri = game.path.startsWith("content://") ? Uri.parse(game.path)
                            : FileProvider.getUriForFile(activity, activity.getPackageName() + ".transfers", new java.io.File(game.path));
                    Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/octet-stream")
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(view, game.name));
                    break;
                }
                case 2:
                    activity.startActivity(EmulatorUtils2.buildGameLaunchIntent(activity, game).putExtra("pip_open", true));
                    break;
                case 3:
                    activity.startActivity(guideIntent(game));
                    break;
                case 4:
                    pin("guide-" + game.uuid, guideIntent(game));
                    break;
                case 5:
                    activity.startActivity(controlsIntent(game, false));
                    break;
                case 6:
                    pin("controls-" + game.uuid, controlsIntent(game, true));
                    break;
                case 7:
                    activity.configureGame(game);
                    break;
                case 8:
                    activity.startActivity(new Intent(activity, ControllerShortcutsActivity.class)
                            .putExtra("title_id", game.titleId).putExtra("game_name", game.name));
                    break;
                case 9:
                    GameShortcuts.startShortcut(activity, game, true);
                    break;
                case 10:
                    activity.startActivity(game.putInto(new Intent(activity, ArtworkSettingsActivity.class)).putExtra("game_id", game.uuid));
                    break;
                case 11:
                    activity.getSharedPreferences("android_settings", 0).edit().putString("launch_on_boot", game.uuid).apply();
                    Toast.makeText(activity, activity.getString(R.string.launch_on_boot) + " · " + game.name, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    activity.startActivity(game.putInto(new Intent(activity, GameInfoActivity.class)).putExtra("game_id", game.uuid));
                    break;
            }
        } catch (RuntimeException e) {
            GameShortcuts.showError(activity, e);
        }
    }

    /** A web search for the game's guide. */
    public static Intent guideIntent(GameEntry game) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/search?q=" + Uri.encode(game.name + " guide")));
    }

    public final Intent controlsIntent(GameEntry game, boolean edit) {
        return new Intent(activity, ControlsActivity.class).setAction(Intent.ACTION_VIEW)
                .putExtra("title_id", Integer.toUnsignedLong(game.titleId)).putExtra("edit", edit);
    }

    /** Asks the launcher to pin a shortcut that opens intent. */
    public final void pin(String id, Intent intent) {
        ShortcutManager manager = activity.getSystemService(ShortcutManager.class);
        if (manager == null || !manager.isRequestPinShortcutSupported()) {
            Toast.makeText(activity, R.string.library_shortcut_unsupported, Toast.LENGTH_LONG).show();
            return;
        }
        ShortcutInfo info = new ShortcutInfo.Builder(activity, id).setShortLabel(game.name)
                .setIcon(Icon.createWithResource(activity, activity.getApplicationInfo().icon))
                .setIntent(intent.setAction(intent.getAction() != null ? intent.getAction() : Intent.ACTION_VIEW)).build();
        manager.requestPinShortcut(info, null);
    }
}
