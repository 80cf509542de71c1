/* Stands in for an obfuscated pairing request of the remote-input side; a names the request that a
 * user accepts or refuses. */
package G1;

public final class w_2 {
    public final Object a;

    public w_2(Object request) {
        this.a = request;
    }
}
