/* Stands in for a renamed library on/off state that a toggle listener compares (old and new). */
package states;

public interface ToggleState {
    boolean isOn();
}
