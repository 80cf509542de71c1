/* Stands in for the obfuscated okhttp3.OkHttpClient: the timeouts of its builder, a dispatcher d
 * whose h() is the executor that runs its asynchronous work, a connection pool e (whose e is the
 * real pool: idle connections d, clean-up queue b) and b(request, listener), newWebSocket, which
 * opens a WebSocket and reports to the listener. Plain calls go through r2.i_2. */
package n2;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class q_2 {
    public final int connectTimeoutMillis;
    public final int readTimeoutMillis;
    public final int pingIntervalMillis;
    public final Dispatcher d = new Dispatcher();
    public final ConnectionPool e = new ConnectionPool();

    public q_2(p_2 builder) {
        this.connectTimeoutMillis = builder.w;
        this.readTimeoutMillis = builder.x;
        this.pingIntervalMillis = builder.z;
    }

    /** newWebSocket(request, listener): connects in the background and reports to listener. */
    public y_2 b(B1.i_2.Request request, s1.u_2 listener) {
        A2.g_2 socket = new A2.g_2(this, request, listener);
        socket.connect();
        return socket;
    }

    /** okhttp3.Dispatcher: h() is its executor service. */
    public static final class Dispatcher {
        private ExecutorService executor;

        public synchronized ExecutorService h() {
            if (executor == null) {
                executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS, new SynchronousQueue<>(), runnable -> {
                    Thread thread = new Thread(runnable, "OkHttp Dispatcher");
                    thread.setDaemon(false);
                    return thread;
                });
            }
            return executor;
        }
    }

    /** okhttp3.ConnectionPool: e is the real pool. */
    public static final class ConnectionPool {
        public final RealPool e = new RealPool();
    }

    /** okhttp3.internal.connection.RealConnectionPool: idle connections d and clean-up queue b. */
    public static class RealPool {
        public final ConcurrentLinkedQueue d = new ConcurrentLinkedQueue();
        public final q2.c_2 b = new q2.c_2();
    }
}
