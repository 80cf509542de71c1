/*
 * LruCache of Bitmaps whose capacity is counted in bytes, because each entry's size is its
 * getByteCount.
 */
package jp.pridanex.emulator;

import android.graphics.Bitmap;
import android.util.LruCache;

public final class BitmapLruCache extends LruCache {
    public BitmapLruCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override
    public final int sizeOf(Object key, Object image) {
        // Both branches return the same byte count, so kind does not change how entries are
        // measured.
        switch (this.kind) {
            case 0:
                String id = (String) key;
                return ((Bitmap) image).getByteCount();
            default:
                String path = (String) key;
                return ((Bitmap) image).getByteCount();
        }
    }

    public final int kind;
}
