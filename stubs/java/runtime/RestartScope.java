/* Stands in for the RecomposeScope under its named type: block is the restart block (D.v0_2.d
 * under the obfuscated name). */
package runtime;

public class RestartScope {
    public Object block;
}
