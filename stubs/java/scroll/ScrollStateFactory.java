/* Stands in for the lambda of rememberScrollState(initial): makes the ScrollState. */
package scroll;

public final class ScrollStateFactory implements functions.Producer {
    private final int initial;

    public ScrollStateFactory(int initial, int arity) {
        this.initial = initial;
    }

    @Override
    public Object invoke() {
        return new ScrollPosition(initial);
    }
}
