/* Stands in for kotlin.Unit under a renamed class; INSTANCE is kotlin's own Unit value. */
package core;

public final class Unit {
    public static final kotlin.Unit INSTANCE = kotlin.Unit.INSTANCE;

    private Unit() {
    }
}
