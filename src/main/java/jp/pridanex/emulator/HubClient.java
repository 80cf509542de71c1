/*
 * Keeps one message session to a hub and lets callers run actions over it as blocking calls.
 * sendRequest tags each message with a random id, parks a CompletableFuture under that id in
 * pendingRequests and waits up to 15 seconds for it. resetConnection drops the session, bumps
 * generation and fails every parked future with connection_lost. close resets, stops the scheduler
 * and the config's executor, and evicts idle pooled connections. session, ready and generation are
 * volatile because they are read from other threads without locking.
 */
package jp.pridanex.emulator;

import android.content.Context;

import java.io.Closeable;
import java.net.Socket;
import java.util.Collection;
import java.util.Iterator;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class HubClient implements Closeable {
    public final Context context;
    public final GameLibrary storage;
    public final n2.q_2 config;
    public final ConcurrentHashMap pendingRequests = new ConcurrentHashMap<>();
    public final ConcurrentLinkedQueue outgoingQueue = new ConcurrentLinkedQueue<>();
    /**
     * A single thread, so scheduled reconnect tasks run one at a time and never overlap.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public final AtomicBoolean reconnectScheduled = new AtomicBoolean();

    public volatile n2.y_2 session;
    public volatile boolean ready; public volatile long generation;
    public long lastConnectedAt;
    public long lastActivityAt;

    public HubClient(Context context, GameLibrary storage) {
        this.context = context;
        this.storage = storage;

        n2.p_2 clientConfigBuilder = new n2.p_2();
        TimeUnit defaultTimeUnit = TimeUnit.SECONDS;
        // Sets builder fields z, w and x through o2.b_2.b: a 25-second interval, a 10-second
        // timeout and a 0-second timeout.
        clientConfigBuilder.z = o2.b_2.b("interval", 25L, defaultTimeUnit);
        clientConfigBuilder.w = o2.b_2.b("timeout", 10L, defaultTimeUnit);
        clientConfigBuilder.x = o2.b_2.b("timeout", 0L, defaultTimeUnit);

        this.config = new n2.q_2(clientConfigBuilder);
    }

    /**
     * A timeout surfaces as TimeoutException and an interrupt as InterruptedException straight
     * from get. An ApiException with code login_required becomes WorkStoppedException, and
     * profile_required becomes ProfileRequiredException. Any other Exception cause is rethrown unchanged.
     * A cause that is not an Exception, such as an Error or null, becomes
     * ApiException("unavailable").
     */
    public static void awaitResponse(CompletableFuture future) throws InterruptedException, TimeoutException, ApiException, WorkStoppedException, ProfileRequiredException {
        try {
            future.get(15L, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof ApiException) {
                String message = ((ApiException) e.getCause()).message;
                if (message.equals("login_required")) {
                    throw new WorkStoppedException();
                }
                if (message.equals("profile_required")) {
                    throw new ProfileRequiredException();
                }
            }
            if (e.getCause() instanceof Exception) {
                // The cause may be a checked exception that is not declared here.
                throw rethrow(e.getCause());
            }
            throw new ApiException("unavailable");
        }
    }

    public final void sendRequest(String action, JSONObject payload) throws InterruptedException, TimeoutException, ApiException, WorkStoppedException, ProfileRequiredException, JSONException {
        String requestId = UUID.randomUUID().toString();
        CompletableFuture future = new CompletableFuture<>();
        // The future is registered before the ready check and before sending. A reset that runs at
        // any point after this therefore fails it through failPendingRequests instead of leaving
        // the caller waiting the full 15 seconds.
        this.pendingRequests.put(requestId, future);
        String payloadString;
        try {
            // By operator precedence this fails when the client is not ready and the action is
            // anything but hello, or when there is no session at all. hello is thus the only
            // action accepted before ready.
            // The session is copied into a local so the check, the send below and its result
            // refer to one object.
            n2.y_2 activeSession = this.session;
            if (!this.ready && !action.equals("hello") || activeSession == null) {
                throw new ApiException("connection_lost");
            }
            payloadString = new JSONObject().put("id", requestId).put("action", action).put("payload", payload).toString();
            // A false result from g means the message was not accepted, and that is reported as
            // connection_lost.
            if (!((A2.g_2) activeSession).g(payloadString)) {
                throw new ApiException("connection_lost");
            }
            awaitResponse(future);
        } finally {
            // Runs whether the call succeeded, failed or timed out, so pendingRequests only ever
            // holds calls still in progress.
            this.pendingRequests.remove(requestId);
        }
    }

    @Override
    public final void close() {
        // The reset runs first, so waiting callers fail with connection_lost before the executors
        // shut down.
        this.resetConnection();
        this.scheduler.shutdownNow();

        ((ThreadPoolExecutor) this.config.d.h()).shutdown();

        // Evict idle pooled connections and close their sockets.
        n2.q_2.RealPool pool = this.config.e.e;
        Iterator it = ((ConcurrentLinkedQueue) pool.d).iterator();
        while (it.hasNext()) {
            r2.l_2 pooledConnection = (r2.l_2) it.next();
            // The socket is taken under the connection's lock but closed after the lock is
            // released. Only connections whose p is empty are removed and marked j.
            Socket toClose = null;
            synchronized (pooledConnection) {
                if (pooledConnection.p.isEmpty()) {
                    it.remove();
                    pooledConnection.j = true;
                    toClose = pooledConnection.d;
                }
            }
            if (toClose != null) {
                o2.b_2.e(toClose);
            }
        }
        // a() on pool.b runs only when no pooled connection is left in the queue.
        if (((ConcurrentLinkedQueue) pool.d).isEmpty()) {
            ((q2.c_2) pool.b).a();
        }
    }

    public final void resetConnection() {
        this.generation += 1L;
        // ready goes false before the session is nulled and its call cancelled, so a non-hello
        // sendRequest arriving during the reset is refused rather than sent.
        this.ready = false;
        this.outgoingQueue.clear();
        n2.y_2 activeSession = this.session;
        this.session = null;
        if (activeSession != null) {
            r2.i_2 call = ((A2.g_2) activeSession).g;
            call.e();
        }
        this.failPendingRequests(new ApiException("connection_lost"));
    }

    public final void failPendingRequests(ApiException exception) {
        for (CompletableFuture future : (Collection<CompletableFuture>) this.pendingRequests.values()) {
            future.completeExceptionally(exception);
        }
        this.pendingRequests.clear();
    }

    public final void scheduleReconnect() {
        // compareAndSet lets only one caller schedule a reconnect while one is pending, 30 ms
        // ahead. If the scheduler refuses the task, as it does after shutdownNow in close, the
        // flag is cleared so a later call can try again.
        if (this.reconnectScheduled.compareAndSet(false, true)) {
            try {
                this.scheduler.schedule(new DispatchRunnable3(25, this), 30L, TimeUnit.MILLISECONDS);
            } catch (RejectedExecutionException e) {
                this.reconnectScheduled.set(false);
            }
        }
    }

    /**
     * The unchecked cast to a type parameter lets any Throwable, checked or not, be thrown without
     * declaring it. The RuntimeException return type lets callers write throw rethrow(e), so the
     * compiler sees the branch end.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
