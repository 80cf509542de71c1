/* Stands in for the obfuscated androidx.compose.foundation.lazy.LazyListState: the scroll position
 * of a LazyColumn (the first visible item and its pixel offset). */
package s;

public final class t_2 {
    public volatile int firstVisibleItemIndex;
    public volatile int firstVisibleItemScrollOffset;

    public t_2(int firstVisibleItemIndex, int firstVisibleItemScrollOffset) {
        this.firstVisibleItemIndex = firstVisibleItemIndex;
        this.firstVisibleItemScrollOffset = firstVisibleItemScrollOffset;
    }

    /** scrollToItem(index): makes that item the first visible one (the JVM form of the suspend
     * function: it completes at once and returns Unit). */
    public static Object f(t_2 state, int index, kotlin.coroutines.Continuation continuation) {
        if (index < 0) {
            throw new IllegalArgumentException("Index should be non-negative (" + index + ")");
        }
        state.firstVisibleItemIndex = index;
        state.firstVisibleItemScrollOffset = 0;
        return I1.o_2.a;
    }
}
