/* Stands in for Compose's MutableState under another renamed name; the same as runtime.MutableState. */
package runtime;

public interface StateHolder extends MutableState {
}
