/*
 * Casts the input to a String and writes it through f to the store under the setting item's key,
 * then returns I1.o_2.a; a non-String input throws ClassCastException.
 */
package jp.pridanex.emulator;

/** Stores a received string value under the entry's key. */
public final class StoreValueConsumer implements V1.c_2 {

    public final V1.e_2 store;

    public final SettingItem entry;

    public StoreValueConsumer(final V1.e_2 store, final SettingItem entry) {
        this.store = store;
        this.entry = entry;
    }

    @Override
    public Object g(final Object input) {
        final String value = (String) input;
        final String key = entry.key;
        store.f(key, value);
        return I1.o_2.a;
    }
}
