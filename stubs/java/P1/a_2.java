/* Stands in for the obfuscated kotlinx.collections.immutable.ImmutableList: a read-only list. */
package P1;

import java.util.List;

public interface a_2 extends List {
}
