/*
 * Stands in for Compose's updateChangedFlags under a renamed class: the changed flags handed to a
 * restarted group. The Compose runtime stand-in (D.b_2.s) does the work.
 */
package session;

public final class Randomizer {
    private Randomizer() {
    }

    public static int adjust(int flags) {
        return D.b_2.s(flags);
    }
}
