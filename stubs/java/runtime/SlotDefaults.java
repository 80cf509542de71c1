/* Stands in for Composer.Companion under its second named type: empty is Composer.Empty. */
package runtime;

public final class SlotDefaults {
    public static final EmptySlot empty = D.k_2.a;

    private SlotDefaults() {
    }
}
