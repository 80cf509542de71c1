/*
 * Stands in for Compose's mutableStateOf under a renamed class: a state holding one value that
 * any thread may read and set (the value is volatile; there is no snapshot system here).
 */
package runtime;

public final class ComposeUtils {
    private ComposeUtils() {
    }

    public static StateHolder mutableStateOf(Object value) {
        return new ValueState(value);
    }

    private static final class ValueState implements StateHolder, ConcatHelper.MutableState {
        private volatile Object value;

        ValueState(Object value) {
            this.value = value;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public void setValue(Object value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "MutableState(value=" + value + ")";
        }
    }
}
