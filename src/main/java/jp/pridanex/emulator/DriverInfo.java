/*
 * What the ELF reader found in a driver library: whether it could be read as a 64-bit
 * little-endian ELF shared object (inspected), the libraries it needs (DT_NEEDED) and the symbols
 * it exports. It is unsupported when it could not be read or needs a library that is neither
 * beside it nor a system library of the device.
 */
package jp.pridanex.emulator;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class DriverInfo {
    public static final String[] SYSTEM_LIBRARY_DIRS = {"/system/lib64", "/vendor/lib64", "/system_ext/lib64", "/apex/com.android.runtime/lib64/bionic"};

    public final File file;
    public final boolean inspected;
    public final ArrayList<String> needed;
    public final LinkedHashSet<String> exports;

    public DriverInfo(File file, boolean inspected, ArrayList<String> needed, LinkedHashSet<String> exports) {
        this.file = file;
        this.inspected = inspected;
        this.needed = needed;
        this.exports = exports;
    }

    public final boolean isUnsupported() {
        if (!inspected) return true;
        for (String library : needed) {
            if (library.contains("/")) return true;
            if (file.getParentFile() != null && new File(file.getParentFile(), library).isFile()) continue;
            boolean found = false;
            for (String dir : SYSTEM_LIBRARY_DIRS) {
                if (new File(dir, library).exists()) {
                    found = true;
                    break;
                }
            }
            if (!found) return true;
        }
        return false;
    }
}
