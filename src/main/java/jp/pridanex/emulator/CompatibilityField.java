/*
 * One field of a compatibility list shown by LazyColumnContent; FieldLabelMapper keys its row by
 * the field's id.
 */
package jp.pridanex.emulator;

public final class CompatibilityField {
    public final String id;

    public CompatibilityField(String id) {
        this.id = id;
    }
}
