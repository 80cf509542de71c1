/*
 * Presents a window of another list without copying, translating indexes through an offset and
 * size fixed at construction.
 */
package collections;

import lists.TitleClickAction;

import listbase.ResultPoster;

import util.CloseableHelper;

import java.util.List;

public final class SubListView extends ResultPoster {

    public final TitleClickAction source;
    public final int offset;

    public final int size;

    public SubListView(TitleClickAction source, int fromIndex, int toIndex) {
        super(0);
        this.source = source;
        this.offset = fromIndex;
        CloseableHelper.checkRange(fromIndex, toIndex, source.getSize());
        this.size = toIndex - fromIndex;
    }

    @Override
    public final int getSize() {
        return size;
    }

    @Override
    public final Object get(int index) {
        CloseableHelper.checkIndex(index, size);
        // Index i maps to source index offset + i, so with offset 2, get(1) reads source.get(3).
        return source.get(offset + index);
    }

    @Override
    public final List subList(int fromIndex, int toIndex) {
        CloseableHelper.checkRange(fromIndex, toIndex, size);
        // Nested views point at the original source with offsets added; subList(1, 3) on a view at
        // offset 2 covers source indexes 3 up to 5.
        return new SubListView(source, offset + fromIndex, offset + toIndex);
    }
}
