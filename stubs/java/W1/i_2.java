/* Stands in for the obfuscated Kotlin file class that owns the local functions (show$dismiss,
 * show$apply, ...) named by function references; callers use only its class literal as the owner. */
package W1;

public final class i_2 {
    private i_2() {
    }
}
