/* Stands in for the named PointerInputScope, the receiver of a pointer input handler (h0.o_2
 * under the obfuscated name). */
package pointer;

public interface InputScope {
}
