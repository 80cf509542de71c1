/*
 * Creates and resolves launcher shortcuts for library games. createShortcutUri checks the game
 * against the library, saves a small JSON snapshot of its id, title, media and disc in the
 * game_shortcuts_v1 preferences and returns the shortcut URI. buildShortcutInfo wraps that URI in
 * a ShortcutInfo that opens GameLaunchActivity. When the URI comes back, findShortcut extracts the
 * id, loads the saved snapshot and returns the library game only if its metadata still matches.
 * Work started by startShortcut runs on one shared background thread.
 */
package jp.pridanex.emulator;

import java.util.regex.Matcher;

public abstract class GameShortcuts {
    /**
     * A single thread, so shortcut tasks run one at a time in the order they were submitted.
     */
    public static final java.util.concurrent.ExecutorService executor =
            java.util.concurrent.Executors.newSingleThreadExecutor();

    public static boolean isGameUri(
            final android.net.Uri uri
    ) {
        if (uri != null) {
            final String text = uri.toString();
            String uuid = null;
            // Only URIs of at most 80 characters that fully match the pattern with a captured id
            // count, and null input yields false.
            if (text != null && text.length() <= 80) {
                final Matcher matcher = MetadataChecker.SHORTCUT_URI_PATTERN.matcher(text);
                if (matcher.matches()) {
                    uuid = matcher.group(1);
                }
            }
            if (uuid != null) {
                return true;
            }
        }
        return false;
    }

    public static void showError(
            final android.app.Activity activity,
            final Throwable cause
    ) {
        android.util.Log.w("GameShortcuts", "Library shortcut action failed", cause);
        android.widget.Toast.makeText(
                activity,
                cause instanceof RowValues ?
                        DialogUtils.describeError(activity, cause) :
                        activity.getString(R.string.library_shortcut_failed),
                android.widget.Toast.LENGTH_LONG
        ).show();
    }

    public static void startShortcut(
            final android.app.Activity activity,
            final GameEntry game,
            final boolean vulkanEnabled
    ) {
        // The background task gets a fresh GameEntry carrying the needed fields, so it does not
        // share the caller's object.
        final GameEntry copy = new GameEntry(game.name, game.path, game.format);
        copy.uuid = game.uuid;
        copy.titleId = game.titleId;
        copy.mediaId = game.mediaId;
        copy.discNumber = game.discNumber;

        final android.content.Context applicationContext = activity.getApplicationContext();
        final ShortcutDelivery callback = new ShortcutDelivery(activity);

        // Dialogs open for this activity are dismissed from last to first before the task starts.
        // The list is copied so the loop doesn't walk the live stack while dialogs close.
        final ViewStack stack = (ViewStack) DialogStack.dialogStacks.get(activity);
        if (stack != null) {
            final java.util.List<DialogStack> entries =
                    new java.util.ArrayList<>(stack.stack);
            for (int i = entries.size() - 1; i >= 0; i--) {
                entries.get(i).dialog.dismiss();
            }
        }

        // The task receives the application context plus a ShortcutDelivery that holds the
        // activity.
        executor.execute(new ShortcutTask(
                applicationContext,
                copy,
                vulkanEnabled,
                callback,
                1
        ));
    }

    /**
     * Throws unsupported when buildShortcutUri rejects the id, missing when a freshly loaded
     * library lacks the uuid, and changed when the metadata differs. It throws failed if the
     * snapshot can't be built or saved.
     */
    public static android.net.Uri createShortcutUri(
            final android.content.Context appContext,
            final GameEntry game
    ) throws jp.pridanex.emulator.UiIoException {
        final String uri;
        try {
            uri = MetadataChecker.buildShortcutUri(game.uuid);
        } catch (final IllegalArgumentException e) {
            throw new UiIoException(R.string.library_shortcut_unsupported);
        }

        final GameEntry source = ((java.util.List<GameEntry>) new GameLibrary(
                appContext,
                3
        ).items).stream()
                .filter(candidate -> candidate.uuid.equals(game.uuid))
                .findFirst()
                .orElse(null);

        if (source == null) {
            throw new UiIoException(R.string.library_shortcut_game_missing);
        } else if (!MetadataChecker.metadataMatches(
                game.titleId,
                game.mediaId,
                game.discNumber,
                source.titleId,
                source.mediaId,
                source.discNumber
        )) {
            throw new UiIoException(R.string.library_shortcut_game_changed);
        }

        try {
            final String snapshot = new org.json.JSONObject()
                    .put("version", 1)
                    .put("id", game.uuid)
                    .put("title", game.titleId != 0 ? game.titleId : source.titleId)
                    .put("media", game.mediaId != 0 ? game.mediaId : source.mediaId)
                    .put("disc", game.discNumber != 0 ? game.discNumber : source.discNumber)
                    .toString();
            // commit writes synchronously and reports success, so a failed save stops the URI from
            // being returned.
            if (!appContext.getSharedPreferences(
                            "game_shortcuts_v1",
                            android.content.Context.MODE_PRIVATE
                    ).edit().putString(game.uuid, snapshot).commit()) {
                throw new UiIoException(R.string.library_shortcut_failed);
            }

            return android.net.Uri.parse(uri);
        } catch (final org.json.JSONException e) {
            throw new UiIoException(R.string.library_shortcut_failed);
        }
    }

    /**
     * Reverses createShortcutUri. The id from the URI must have a saved version-1 snapshot with
     * the same id, and the game with that id in gameLibrary must match the saved title, media and
     * disc. Any parse or type problem in the snapshot is treated as unsupported.
     */
    public static GameEntry findShortcut(
            final android.content.Context appContext,
            final GameLibrary gameLibrary,
            final android.net.Uri uri
    ) throws jp.pridanex.emulator.UiIoException {
        String parsed = null;
        if (uri != null) {
            final String text = uri.toString();
            if (text != null && text.length() <= 80) {
                final Matcher matcher = MetadataChecker.SHORTCUT_URI_PATTERN.matcher(text);
                if (matcher.matches()) {
                    parsed = matcher.group(1);
                }
            }
        }
        final String uuid = parsed;
        if (uuid == null) {
            throw new UiIoException(R.string.library_shortcut_unsupported);
        }
        final String json = appContext.getSharedPreferences(
                "game_shortcuts_v1",
                android.content.Context.MODE_PRIVATE
        ).getString(uuid, null);
        if (json == null) {
            throw new UiIoException(R.string.library_shortcut_game_missing);
        }

        try {
            final org.json.JSONObject snapshot =
                    new org.json.JSONObject(json);
            if (snapshot.getInt("version") != 1 ||
                    !uuid.equals(snapshot.getString("id"))) {
                throw new UiIoException(R.string.library_shortcut_unsupported);
            }

            final GameEntry game = ((java.util.List<GameEntry>) gameLibrary.items).stream()
                    .filter(candidate -> uuid.equals(candidate.uuid))
                    .findFirst()
                    .orElse(null);
            if (game == null) {
                throw new UiIoException(R.string.library_shortcut_game_missing);
            } else if (!MetadataChecker.metadataMatches(
                    snapshot.getInt("title"),
                    snapshot.getInt("media"),
                    snapshot.getInt("disc"),
                    game.titleId,
                    game.mediaId,
                    game.discNumber
            )) {
                throw new UiIoException(R.string.library_shortcut_game_changed);
            }

            return game;
        } catch (final org.json.JSONException e) {
            throw new UiIoException(R.string.library_shortcut_unsupported);
        }
    }

    public static android.content.pm.ShortcutInfo buildShortcutInfo(
            final android.app.Activity activity,
            final GameEntry game,
            final android.net.Uri uri,
            final android.graphics.drawable.Icon cover
    ) {
        // Control characters become spaces and the result is trimmed. An empty label falls back to
        // the app name.
        String label = (game.name == null ?
                "" :
                game.name.replaceAll("[\\p{Cntrl}]", " ").trim());
        if (label.isEmpty()) {
            label = activity.getString(R.string.app_name);
        }
        // Truncates by code points rather than chars, so a surrogate pair is never split. For
        // example, a 130-code-point name keeps its first 128.
        if (label.codePointCount(0, label.length()) > 128) {
            label = label.substring(0, label.offsetByCodePoints(0, 128));
        }

        // SINGLE_TOP with REORDER_TO_FRONT brings an existing GameLaunchActivity forward instead
        // of stacking another copy.
        final android.content.Intent intent = new android.content.Intent(
                android.content.Intent.ACTION_VIEW,
                uri,
                activity,
                GameLaunchActivity.class
        ).addFlags(
                android.content.Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
        );
        return new android.content.pm.ShortcutInfo.Builder(
                activity,
                "game-v1-" + game.uuid
        ).setShortLabel(label).setLongLabel(label).setIntent(intent)
                .setIcon(cover == null ?
                        android.graphics.drawable.Icon.createWithResource(
                                activity,
                                R.drawable.ic_launcher_foreground
                        ) :
                        cover)
                .build();
    }
}
