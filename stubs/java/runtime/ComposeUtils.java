/*
 * Stands in for Compose's mutableStateOf under a renamed class. The state is the Compose runtime
 * stand-in's (D.b_2.m), seen through the renamed MutableState types the callers name.
 */
package runtime;

public final class ComposeUtils {
    private ComposeUtils() {
    }

    public static StateHolder mutableStateOf(Object value) {
        return new NamedState(D.b_2.m(value));
    }

    private static final class NamedState implements StateHolder, ConcatHelper.MutableState {
        private final D.l0_2<Object> state;

        NamedState(D.l0_2<Object> state) {
            this.state = state;
        }

        @Override
        public Object getValue() {
            return state.getValue();
        }

        @Override
        public void setValue(Object value) {
            state.setValue(value);
        }

        @Override
        public String toString() {
            return state.toString();
        }
    }
}
