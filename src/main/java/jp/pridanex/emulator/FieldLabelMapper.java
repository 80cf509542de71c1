/*
 * Returns the id of the CompatibilityField passed as the second argument; the first argument must
 * be an Integer.
 */
package jp.pridanex.emulator;

public final class FieldLabelMapper implements V1.e_2 {
    @Override
    public final Object f(Object index, Object field) {
        ((Integer) index).intValue();
        CompatibilityField compatibilityField = (CompatibilityField) field;
        W1.j_2.e(compatibilityField, "field");
        return compatibilityField.id;
    }
}
