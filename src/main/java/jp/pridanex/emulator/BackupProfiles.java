/*
 * Lists profile directories under a root folder, reads each profile's account name through a
 * native helper, and checks ids and names before it builds save file paths. listProfiles calls
 * readAccountName for each candidate and keeps only the entries that return a name; any failure is
 * rethrown unchecked.
 */
package jp.pridanex.emulator;

import common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

abstract class BackupProfiles {

    public static ArrayList<NamedFile> listProfiles(File file) {
        try {
            ArrayList<NamedFile> arrayList = new ArrayList<NamedFile>();
            File[] fileArray = file.listFiles();
            // listFiles returns null both for a missing directory and for an unreadable one. Only
            // the unreadable case is an error; a missing directory gives an empty list.
            if (fileArray == null && file.exists()) {
                throw new IOException("Cannot enumerate profiles");
            }
            if (fileArray != null) {
                for (File file2 : fileArray) {
                    String string = file2.getName();
                    if (!string.matches("")) continue;
                    if (string.equals("0000000000000000")) continue;
                    if (Files.isSymbolicLink(file2.toPath())) continue;
                    if (!file2.isDirectory()) continue;
                    String string2 = BackupProfiles.readAccountName(file2, string);
                    if (string2 == null) continue;
                    // Locale.ROOT makes the uppercase id independent of the device locale.
                    arrayList.add(new NamedFile(file2, string.toUpperCase(Locale.ROOT), string2));
                }
            }
            arrayList.sort(Comparator.comparing(new ValueExtractor(0)));
            return arrayList;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public static String readAccountName(File file, String string) {
        File file2;
        if (string.matches("")) {
            File file3 = new File(file, StringUtils.join("", string, "/Account"));
            file2 = file3;
            // Walks from the Account file up through its parents. Any symbolic link on the way
            // gives null, and reaching the filesystem root without meeting file also gives null.
            do {
                if (file2.equals(file)) {
                    // At file itself: it must not be a link, and Account must be a regular file of
                    // 24 to 4096 bytes.
                    if (Files.isSymbolicLink(file.toPath()) || !file3.isFile() || file3.length() < 24L || file3.length() > 4096L) {
                        return null;
                    }
                    return BackupProfiles.accountNameNative(file3.getAbsolutePath());
                }
                if (Files.isSymbolicLink(file2.toPath())) {
                    return null;
                }
            } while ((file2 = file2.getParentFile()) != null);
        }
        return null;
    }

    public static File resolveSaveFile(File file, String string, String string2, String string3) throws IOException {
        // The name must be 1 to 240 characters long, must not be "." or "..", and must pass the
        // pattern check; both ids must pass their pattern checks too.
        if (!string.matches("") || !string2.matches("") || string3.isEmpty() || string3.length() > 240 || string3.equals(".") || string3.equals("..") || string3.matches("")) {
            throw new IOException("Invalid save identity");
        }
        return new File(file, string + "/" + string2 + "" + string3);
    }

    static {
        // Loaded when the class initialises, so accountNameNative is bound before its first use.
        System.loadLibrary("xenia-app");
    }

    private static native String accountNameNative(String string);

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
