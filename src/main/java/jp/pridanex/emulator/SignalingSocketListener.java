/*
 * Listens to one socket connection of a HubClient and feeds what it receives back into that
 * client. Every callback first compares its own generation with client.generation, so events from
 * a socket the client has since replaced are dropped or closed rather than applied. Opening
 * publishes the session and completes openFuture. Text messages are parsed as JSON: acks settle
 * entries in pendingRequests, and other message types update NetplayClient state and hand a
 * callback to the event sink's dispatcher. Closing or failing marks the client not ready, fails
 * every pending request and dispatches a listener update of kind 1.
 */
package jp.pridanex.emulator;

import java.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SignalingSocketListener extends s1.u_2 {
    public final HubClient client;
    /**
     * Holds the value of client.generation when this listener was made; a mismatch in any callback
     * means a newer socket owns the client.
     */
    public final long generation;
    /**
     * Completed normally in J or exceptionally in G, and only while this generation is current; a
     * stale listener never touches it.
     */
    public final CompletableFuture<Void> openFuture;

    public SignalingSocketListener(final HubClient owner, final long socketGeneration, final CompletableFuture<Void> pendingOpen) {
        client = owner;
        generation = socketGeneration;
        openFuture = pendingOpen;
    }

    // Socket opened; a socket from an older generation is closed right away.
    @Override
    public final void J(final n2.y_2 completedSession) {
        // A stale socket is closed with the normal close code 1000 and never stored, so
        // client.session only holds the current generation's session.
        if (client.generation != generation) {
            ((A2.g_2) completedSession).b(1000, "");
            return;
        }
        // The session is stored before the future completes, so code waiting on openFuture already
        // sees it.
        client.session = completedSession;
        openFuture.complete(null);
    }

    // Text message received.
    @SuppressWarnings("unchecked")
    @Override
    public final void I(final A2.g_2 activeSession, final String payload) {
        // Payloads over 524288 characters, or from an old generation, are dropped without a reply.
        if (client.generation != generation || payload.length() > 524288) {
            return;
        }
        try {
            final JSONObject message = new JSONObject(payload);
            final String type = message.optString("type");
            // The id is removed from pendingRequests, so each request settles once and a repeated
            // or unknown id is ignored; a missing "ok" counts as false and fails with the "error"
            // text or "unavailable".
            if ("ack".equals(type)) {
                final CompletableFuture<Void> request =
                        (CompletableFuture<Void>) client.pendingRequests.remove(message.optString("id"));
                if (request != null) {
                    if (message.optBoolean("ok")) {
                        request.complete(null);
                    } else {
                        request.completeExceptionally(new ApiException(message.optString("error", "unavailable")));
                    }
                }
                return;
            }
            // optString gives an empty string for a missing "type", which lands in the default
            // branch and is ignored.
            switch (type) {
                // getJSONObject throws when "state" is absent, which ends in the 1002 close below.
                case "snapshot" -> {
                    final GameLibrary events = client.storage;
                    ((NetplayClient) events.items).roomState = message.getJSONObject("state");
                    ((java.util.function.Consumer) events.store).accept(
                            new ConnectionTaskRunnable(events, (NetplayTask) events.root, 0));
                }
                case "signal" -> {
                    final GameLibrary events = client.storage;
                    ((java.util.function.Consumer) events.store).accept(
                            new DispatchRunnable4(events, message, (NetplayTask) events.root, 18));
                }
                // Each entry is dispatched in order as its own kind-18 call; a bad entry throws
                // midway, after the earlier ones have already been queued.
                case "signals" -> {
                    final JSONArray signals = message.getJSONArray("signals");
                    for (int index = 0; index < signals.length(); index++) {
                        final GameLibrary events = client.storage;
                        final JSONObject signal = signals.getJSONObject(index);
                        ((java.util.function.Consumer) events.store).accept(
                                new DispatchRunnable4(events, signal, (NetplayTask) events.root, 18));
                    }
                }
                // The code is stored first and the listener itself is queued, so it reads the new
                // noticeCode when it runs.
                case "notice" -> {
                    final GameLibrary events = client.storage;
                    ((NetplayClient) events.items).pendingEvent = message.optString("code");
                    ((java.util.function.Consumer) events.store).accept((NetplayTask) events.root);
                }
                default -> {
                }
            }
        } catch (final JSONException ex) {
            // Malformed JSON, or a required field that is missing, closes the socket with 1002 and
            // "invalid_message".
            activeSession.b(1002, "invalid_message");
        }
    }

    // Peer is closing the socket.
    @Override
    public final void F(final A2.g_2 closingSession, final int code, final String reason) {
        // Echoes the peer's close code (1000 when the peer gave none) with an empty reason; client
        // state is reset later in E, not here.
        closingSession.b(code == 1005 ? 1000 : code, "");
    }

    // Socket closed.
    @Override
    public final void E(final A2.g_2 closedSession) {
        // Only the current generation resets the client, so an old socket closing late cannot fail
        // requests that belong to a newer one.
        if (client.generation == generation) {
            client.ready = false;
            client.failPendingRequests(new ApiException("connection_lost"));
            final GameLibrary events = client.storage;
            ((java.util.function.Consumer) events.store).accept(
                    new ConnectionTaskRunnable(events, (NetplayTask) events.root, 1));
        }
    }

    // Connection failed; the handshake status picks the error code.
    @Override
    public final void G(final A2.g_2 failedSession, final n2.t_2 response) {
        if (client.generation != generation) {
            return;
        }
        // For example g 401 gives "login_required" and 409 gives "profile_required"; any other
        // value, or no response, gives "connection_lost".
        final String error = response == null ? "connection_lost" :
                response.g == 401 ? "login_required" : response.g == 409 ? "profile_required" : "connection_lost";
        if (response != null) {
            // The response is closed once its status has been read.
            response.close();
        }
        final ApiException failure = new ApiException(error);
        client.ready = false;
        // The same failure object goes to the open future and to every pending request.
        openFuture.completeExceptionally(failure);
        client.failPendingRequests(failure);
        final GameLibrary events = client.storage;
        ((java.util.function.Consumer) events.store).accept(
                new ConnectionTaskRunnable(events, (NetplayTask) events.root, 1));
    }
}
