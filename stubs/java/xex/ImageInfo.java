/* Stands in for the execution info read from an Xbox 360 executable header: title id, module
 * flags, media id, version and disc number (all 0 but the module flags when the header has no
 * execution info block). */
package xex;

public final class ImageInfo {
    public final int titleId;
    public final int moduleFlags;
    public final int mediaId;
    public final int version;
    public final int discNumber;

    public ImageInfo(int moduleFlags) {
        this(0, moduleFlags, 0, 0, 0);
    }

    public ImageInfo(int titleId, int moduleFlags, int mediaId, int version, int discNumber) {
        this.titleId = titleId;
        this.moduleFlags = moduleFlags;
        this.mediaId = mediaId;
        this.version = version;
        this.discNumber = discNumber;
    }
}
