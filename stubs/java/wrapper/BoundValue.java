/* Stands in for a lazily computed value bound to a policy under a renamed package: the provider
 * runs once, on the first get. */
package wrapper;

public final class BoundValue {
    public final ResultPoster policy;
    private final provider.ValueProvider provider;
    private Object value;
    private boolean done;

    public BoundValue(ResultPoster policy, provider.ValueProvider provider) {
        this.policy = policy;
        this.provider = provider;
    }

    public synchronized Object get() {
        if (!done) {
            value = provider.provide();
            done = true;
        }
        return value;
    }
}
