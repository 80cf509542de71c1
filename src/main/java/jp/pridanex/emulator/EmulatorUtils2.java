/*
 * Launch and session helpers: the one intent builder that starts a game (game extras, SAF paths
 * through SafLaunchActivity, everything else through SessionActivity), the launch URI that
 * front-ends may pass (a data URI or a rom, rom_path or game_path extra), the rumble levels sent
 * to Android vibrators, the settings intent of one content group, and hiding a dialog's soft
 * keyboard before its back key closes it.
 */
package jp.pridanex.emulator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowInsets;

import java.io.File;

public final class EmulatorUtils2 {
    private EmulatorUtils2() {
    }

    /**
     * The intent that starts game: its launch extras and library id, sent to SafLaunchActivity
     * for a content:// path (it stages and checks the document) and to SessionActivity otherwise
     * (it waits for an earlier session and opens the emulator).
     */
    public static Intent buildGameLaunchIntent(Context context, GameEntry game) {
        Class target = game.path != null && game.path.startsWith("content://") ? SafLaunchActivity.class : SessionActivity.class;
        return game.putInto(new Intent(context, target)).putExtra("game_id", game.uuid);
    }

    /**
     * The game a front-end asks for, as a content:// URI or an absolute file path, or null. The
     * data string goes first, then the rom, rom_path and game_path extras; only VIEW, MAIN or no
     * action launch.
     */
    public static String resolveLaunchUri(String action, String[] extras, String data) {
        if (action != null && !Intent.ACTION_VIEW.equals(action) && !Intent.ACTION_MAIN.equals(action)) {
            return null;
        }
        String candidate = data;
        for (int i = 0; (candidate == null || candidate.trim().isEmpty()) && extras != null && i < extras.length; i++) {
            candidate = extras[i];
        }
        if (candidate == null) return null;
        candidate = candidate.trim();
        if (candidate.startsWith("content://")) {
            return candidate;
        }
        if (candidate.startsWith("file://")) {
            candidate = Uri.parse(candidate).getPath();
        }
        return candidate != null && candidate.startsWith("/") && !candidate.contains("\u0000")
                ? new File(candidate).getAbsolutePath() : null;
    }

    /**
     * Amplitudes 0..255 for count vibrators from one slot's rumble value (low byte: large motor,
     * second byte: small motor), scaled by intensity in percent. One vibrator takes the stronger
     * motor; with more, even ones take the large and odd ones the small motor.
     */
    public static int[] generateTintPalette(int packed, int intensity, int count) {
        int large = packed & 0xFF;
        int small = (packed >>> 8) & 0xFF;
        int scale = Math.max(0, Math.min(intensity, 100));
        int[] levels = new int[Math.max(count, 0)];
        for (int i = 0; i < levels.length; i++) {
            int level = levels.length == 1 ? Math.max(large, small) : (i % 2 == 0 ? large : small);
            levels[i] = Math.min(255, level * scale / 100);
        }
        return levels;
    }

    /**
     * The settings page of one group (for example "content.patches") for the game of source,
     * or the global page when titleId is 0 and source names no game.
     */
    public static Intent buildContentSettingsIntent(Context context, Intent source, int titleId, int version, int disc, String group) {
        Intent intent = new Intent(context, GameSettingsActivity.class);
        if (source != null && source.getExtras() != null) intent.putExtras(source.getExtras());
        if (titleId != 0) intent.putExtra("title_id", titleId).putExtra("version", version).putExtra("disc", disc);
        return intent.putExtra("settings_page", "cvars").putExtra("settings_group", group);
    }

    /** Hides the dialog's soft keyboard; true when it was showing, so the key only closed it. */
    public static boolean hideImeIfVisible(Dialog dialog) {
        if (dialog == null || dialog.getWindow() == null) return false;
        View decor = dialog.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null || !insets.isVisible(WindowInsets.Type.ime())) return false;
        decor.getWindowInsetsController().hide(WindowInsets.Type.ime());
        return true;
    }
}
