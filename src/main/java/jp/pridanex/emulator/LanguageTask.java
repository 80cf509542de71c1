/*
 * Applies a language choice made during initial setup, with mode choosing the action. Mode 0 maps
 * a language key to a stored value; every other mode stores the value as the interface locale and
 * then records a setup step flag. Both paths return Boolean.TRUE.
 */
package jp.pridanex.emulator;

import android.content.SharedPreferences;

public final class LanguageTask implements IoTask2 {
    public final int mode;
    public final InitialSetupActivity activity;
    public final String value;

    public LanguageTask(InitialSetupActivity activity, String value, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.value = value;
    }

    @Override
    public final Object call() throws java.io.IOException {
        String value = this.value;
        InitialSetupActivity activity = this.activity;
        switch (mode) {
            case 0:
                String[][] languages = InitialSetupActivity.languageTable;
                GameSettings store = new GameSettings(activity.appContext, 0);
                // Only the first 16 rows of languageTable are searched, matching column 0 and
                // storing column 2; a key not found there ends in UiArgumentException.
                for (int i = 0; i < 16; i++) {
                    if (languages[i][0].equals(value)) {
                        store.setValue("user_language", languages[i][2]);
                        return Boolean.TRUE;
                    }
                }
                throw new UiArgumentException(2131559562);
            default:
                String[][] locales = InitialSetupActivity.languageTable;
                GameSettings xeniaStore = new GameSettings(activity.appContext, 0);
                xeniaStore.setValue("ui_locale", value);
                // The step flag is written only after the locale has been put, and its commit goes
                // through CredentialStore.commitOrThrow.
                SharedPreferences.Editor editor = activity.storageHelper.prefs.edit().putInt("edge_step_v1", 1);
                CredentialStore.commitOrThrow(editor);
                return Boolean.TRUE;
        }
    }
}
