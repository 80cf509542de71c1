/* Stands in for the obfuscated kotlinx.coroutines.CoroutineScope: it is one, so kotlinx.coroutines
 * launches in it and checks it. */
package e2;

import kotlinx.coroutines.CoroutineScope;

public interface v_2 extends CoroutineScope {
}
