/* Stands in for an obfuscated callback of the remote-input side: f(guestId, generation) is told
 * that a guest slot of that generation changed. */
package G1;

public interface u_2 {
    void f(String guestId, int generation);
}
