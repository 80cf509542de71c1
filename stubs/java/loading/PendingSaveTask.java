/* Stands in for EmojiCompat.InitCallback of the emoji-loaded state under a renamed package: sets
 * the state true once emoji are loaded; a failure leaves it false. */
package loading;

public final class PendingSaveTask {
    private final ConcatHelper.MutableState state;
    private final Object owner;

    public PendingSaveTask(ConcatHelper.MutableState state, Object owner) {
        this.state = state;
        this.owner = owner;
    }

    public void onInitialized() {
        state.setValue(Boolean.TRUE);
    }

    public void onFailed(Throwable throwable) {
    }
}
