/*
 * One Predicate whose kind selects the test: an unsupported CPU name at index 0 of a string array,
 * a weak CompatibilityCatalog that is gone or closed, a non-String value, a regular file, a name
 * containing EXYNOS or XCLIPSE in any case, a file named meta.json in any case, or recommended
 * settings whose key UpdateNotifier has already shown.
 */
package jp.pridanex.emulator;

import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

public final class FilterPredicate implements Predicate<Object> {

    public final int kind;

    public FilterPredicate(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(Object value) {
        switch (kind) {
            case 0:
                String cpu = ((String[]) value)[0];
                return !GameSettings.isSupported(cpu);
            case 1:
                CompatibilityCatalog dismissRunnable = (CompatibilityCatalog) ((WeakReference) value).get();
                // A cleared reference counts the same as a closed runnable.
                return dismissRunnable == null || dismissRunnable.closed;
            case 2:
                return !(value instanceof String);
            case 3:
                return Files.isRegularFile((Path) value);
            case 4:
                return ((String) value).matches("(?i).*(EXYNOS|XCLIPSE).*");
            case 5:
                // Kinds 3 and 5 perform the same check.
                return Files.isRegularFile((Path) value);
            case 6:
                return ((Path) value).getFileName().toString().equalsIgnoreCase("meta.json");
            default:
                RecommendedSettings2 settings = (RecommendedSettings2) value;
                return UpdateNotifier.shownKeys.contains(UpdateNotifier.keyOf(settings));
        }
    }
}
