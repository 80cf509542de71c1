/* Stands in for the obfuscated FileProvider.SimplePathStrategy: the provider's authority (a) and
 * its named roots (b, name -> directory); a(path, root) tells whether path lies in root. */
package P0;

import java.io.File;
import java.util.HashMap;

public final class a_2 {
    public final String a;
    public final HashMap b = new HashMap();

    public a_2(String authority) {
        this.a = authority;
    }

    /** belongsToRoot: path is root itself or inside it. */
    public static boolean a(String path, String rootPath) {
        String root = rootPath.endsWith("/") ? rootPath.substring(0, rootPath.length() - 1) : rootPath;
        return path.equals(root) || path.startsWith(root + "/");
    }

    /** The file a content URI path (encoded root name, then the path inside it) stands for. */
    public File fileFor(String encodedPath) {
        String path = encodedPath.startsWith("/") ? encodedPath.substring(1) : encodedPath;
        int slash = path.indexOf('/');
        if (slash < 0) {
            throw new IllegalArgumentException("No root in " + encodedPath);
        }
        File root = (File) b.get(android.net.Uri.decode(path.substring(0, slash)));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + encodedPath);
        }
        File file = new File(root, android.net.Uri.decode(path.substring(slash + 1)));
        try {
            file = file.getCanonicalFile();
        } catch (java.io.IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (!a(file.getPath(), root.getPath())) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }
}
