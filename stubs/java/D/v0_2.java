/* Stands in for the obfuscated androidx.compose.runtime.RecomposeScopeImpl returned by
 * endRestartGroup: the restart block goes in d (block under the named type). Compositions here
 * run again from their root, so the block is kept but not needed for a rerun. */
package D;

public final class v0_2 extends runtime.RestartScope {
    public V1.e_2 d;
}
