/*
 * One property of a touch control offered for editing: its title and its current status text,
 * which beginEdit (TouchPropertyEditor) shows while the field is edited.
 */
package jp.pridanex.emulator;

public final class TouchPropertyField {
    public final String title;
    public final String status;

    public TouchPropertyField(String title, String status) {
        this.title = title;
        this.status = status;
    }
}
