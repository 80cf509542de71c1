/* Stands in for an obfuscated raw-data type that an archive entry carries as its payload; callers
 * only hold it. */
package g1;

public class l0_2 {
}
