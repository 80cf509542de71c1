/*
 * Holds a flag and returns whatever Randomizer.create gives for it, so creation is put off until
 * a() is called.
 */
package jp.pridanex.emulator;

import core.Randomizer;

/** Deferred call to {@link Randomizer#create} with a fixed flag. */
public final class ProfileFlagSupplier implements V1.a_2 {

    public final boolean flag;

    public ProfileFlagSupplier(final boolean flag) {
        this.flag = flag;
    }

    @Override
    public Object a() {
        return Randomizer.create(flag);
    }
}
