/*
 * Filters file names by type: 0 accepts .jpg, 1 accepts .json or .img, and any other value accepts
 * patch TOML names.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.io.FilenameFilter;

public final class PatchFileFilter implements FilenameFilter {
    public final int filterType;

    public PatchFileFilter(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public final boolean accept(File dir, String name) {
        return switch (filterType) {
            case 0 -> name.endsWith(".jpg");
            case 1 -> name.endsWith(".json") || name.endsWith(".img");
            // matches() must cover the whole name, so the eight hex digits have to come first.
            default -> name.matches("[A-Fa-f0-9]{8}.*\\.patch\\.toml");
        };
    }
}
