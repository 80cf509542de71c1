/*
 * One installed graphics driver package as DriverStore.loadDriver reads it back: its id (the
 * SHA-256 of the upload, also its directory name), the display name, the file name of the Vulkan
 * driver library inside the package ("" when the package only carries layers), the package
 * directory and the verified manifest (installed.json: layers, library, nramv, minApi, ...).
 */
package jp.pridanex.emulator;

import java.io.File;

import org.json.JSONObject;

public final class DriverEntry {
    public final String id;
    public final String name;
    public final String libraryName;
    public final File directory;
    public final JSONObject manifest;

    public DriverEntry(String id, String name, String libraryName, File directory, JSONObject manifest) {
        this.id = id;
        this.name = name;
        this.libraryName = libraryName;
        this.directory = directory;
        this.manifest = manifest;
    }
}
