/* Stands in for the named kotlin.Unit returned by finished pointer input handlers: instance is
 * kotlin.Unit itself. */
package core;

public final class NoResult {
    public static final kotlin.Unit instance = kotlin.Unit.INSTANCE;

    private NoResult() {
    }
}
