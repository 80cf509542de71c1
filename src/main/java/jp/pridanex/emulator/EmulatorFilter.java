/*
 * Tests a path and a Boolean against the holder's emulator for one fixed id, and accepts only
 * while that emulator is not finished.
 */
package jp.pridanex.emulator;

import java.util.function.BiPredicate;

public final class EmulatorFilter implements BiPredicate {
    public final EmulatorPollTask holder;
    public final long id;

    public EmulatorFilter(EmulatorPollTask holder, long id) {
        this.holder = holder;
        this.id = id;
    }

    @Override
    public final boolean test(Object path, Object hasAchievements) {
        // The finished check runs first, so matches is never called after finishing; arguments of
        // other types fail the casts.
        if (!this.holder.emulator.finishing && EmulatorActivity.matches(this.holder.emulator, this.id, (String) path, (Boolean) hasAchievements)) {
            return true;
        }
        return false;
    }
}
