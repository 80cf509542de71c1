/*
 * Provides a stateless PairingResult through one shared instance; any two InvalidSizeState objects
 * compare equal, all hash to the same constant, and each prints as InvalidSize.
 */
package app.remote.tls;

public final class InvalidSizeState implements PairingResult {

    public static final InvalidSizeState instance = new InvalidSizeState();

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return !(other instanceof InvalidSizeState) ? false : true;
        }
    }

    @Override
    public final int hashCode() {
        return -50781620;
    }

    @Override
    public final String toString() {
        return "InvalidSize";
    }

}
