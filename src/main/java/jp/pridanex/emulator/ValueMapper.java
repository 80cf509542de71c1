/*
 * Function whose behaviour is chosen by kind. Kinds 0, 2, 3, 6, 7 and the default extract a
 * display id, name, lowercase name, file name, absolute data directory or group label. Kind 1
 * returns a new ViewStack, and kinds 4, 5 and 8 a new empty ArrayList, whatever the input. Inputs
 * are cast without checks, so an input of the wrong type throws ClassCastException.
 */
package jp.pridanex.emulator;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Function;

public final class ValueMapper implements Function {
    public final int kind;

    public ValueMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object input) {
        switch (this.kind) {
            case 0:
                return ((GameEntry) input).displayId();
            case 1:
                Activity activity = (Activity) input;
                return new ViewStack();
            case 2:
                GameEntry entry = (GameEntry) input;
                int flag = NetplayActivity.DEFAULT_FLAG;
                return entry.name;
            case 3:
                IdNameEntry idName = (IdNameEntry) input;
                int mode = OfflineAchievementsActivity.ROOT_MODE;
                return idName.name.toLowerCase(Locale.ROOT);
            case 4:
                String value = (String) input;
                return new ArrayList();
            case 5:
                String value1 = (String) input;
                return new ArrayList();
            case 6:
                NamedFile namedFile = (NamedFile) input;
                return namedFile.name;
            case 7:
                LaunchConfig config = (LaunchConfig) input;
                return config.dataDir.getAbsolutePath();
            case 8:
                String value2 = (String) input;
                return new ArrayList();
            default:
                SafEntryGroup group = (SafEntryGroup) input;
                return group.label;
        }
    }
}
