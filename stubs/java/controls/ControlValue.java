/* Stands in for a renamed library control value; the controls code passes it on as it is. */
package controls;

public interface ControlValue {
}
