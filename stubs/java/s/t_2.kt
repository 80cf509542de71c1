/* Stands in for the obfuscated androidx.compose.foundation.lazy.LazyListState: the scroll position
 * of a LazyColumn (the first visible item and its pixel offset). Written in Kotlin because f
 * (scrollToItem) is a suspend function that Kotlin callers call. */
package s

class t_2(
    @JvmField @Volatile var firstVisibleItemIndex: Int,
    @JvmField @Volatile var firstVisibleItemScrollOffset: Int,
) {
    companion object {
        /** scrollToItem(index): makes that item the first visible one; with no layout pass to wait
         * for, it completes at once. */
        @JvmStatic
        suspend fun f(state: t_2, index: Int) {
            require(index >= 0) { "Index should be non-negative ($index)" }
            state.firstVisibleItemIndex = index
            state.firstVisibleItemScrollOffset = 0
        }
    }
}
