/* Stands in for a renamed library session whose state tells whether it is enabled. */
package tree;

public final class ZipEntryInfo {
    public static final class State {
        public final boolean enabled;

        public State(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private volatile State state;

    public ZipEntryInfo(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }
}
