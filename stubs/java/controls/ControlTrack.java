/* Stands in for the named androidx.compose.runtime.MutableIntState of the controls code: the
 * obfuscated int state D.j0_2 under the name ActionSupplier takes. */
package controls;

public class ControlTrack extends D.j0_2 {
    public ControlTrack(int value) {
        super(value);
    }
}
