/*
 * Mutable holder for one Supplier reference, with no behavior of its own.
 */
package jp.pridanex.emulator;

import java.util.function.Supplier;

public final class SupplierHolder {
    public Supplier<?> supplier;
}
