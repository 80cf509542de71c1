/* Stands in for the obfuscated ComposeUiNode interface of Compose UI; c is its Companion, which
 * compiled code touches before reading the node setters. */
package n0;

public final class f_2 {
    public static final e_2 c = new e_2();
}
