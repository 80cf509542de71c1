/* Stands in for the obfuscated androidx.compose.foundation.lazy.LazyListScope, the receiver of a
 * LazyColumn's content: a(count, key, contentType, itemContent) adds count items. */
package s;

public interface f_2 {
    void a(int count, V1.c_2 key, V1.c_2 contentType, L.e_2 itemContent);
}
