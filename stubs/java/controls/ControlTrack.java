/* Stands in for a renamed library track of control values; the controls code passes it on as it is. */
package controls;

public interface ControlTrack {
}
