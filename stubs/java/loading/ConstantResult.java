/* Stands in for Compose's immutable State under a renamed package: always gives its value. */
package loading;

public final class ConstantResult implements ConcatHelper.ResultHandler {
    private final Object value;

    public ConstantResult(Object value) {
        this.value = value;
    }

    @Override
    public Object getValue() {
        return value;
    }
}
