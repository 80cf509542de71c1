/*
 * A fixed packed colour that ComponentHelper.getPriority returns for every kind but 0.
 */
package app.layout;

public final class ValueSource {
    public final long value;

    public ValueSource(long value) {
        this.value = value;
    }
}
