/* Stands in for the obfuscated okhttp3.internal.connection.RealConnection: a pooled connection with
 * its socket d, the calls using it p, and j = no new exchanges. */
package r2;

import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public final class l_2 {
    public final Socket d;
    public final List p = new ArrayList();
    public boolean j;

    public l_2(Socket socket) {
        this.d = socket;
    }
}
