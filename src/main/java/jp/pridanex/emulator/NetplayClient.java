/*
 * Tracks the local player's view of a netplay room and exchanges lobby actions either over a
 * persistent HubClient connection (live mode) or through a REST RPC call. sendAction is the single
 * entry point for actions: in live mode it opens the hub lazily and then forwards the action;
 * otherwise it posts the action, stores the returned room in roomState and points the
 * NetplayTunnel at the other member. syncVoicePeers mirrors roomState's member list into
 * NetplayEthernetBridge peers, and refreshConnection runs repeatedly to extend the hub session and
 * report peer connectivity only when it changed. The games array from updateLocalAddresses travels
 * with hello, snapshot and library messages. Checked failures are rethrown unchanged through
 * sneakyThrow.
 */
package jp.pridanex.emulator;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NetplayClient implements Closeable {
	public final Context context;
	public final boolean liveMode = true;
	/**
	 * Random for each client object; sent as "instance" in the hello, REST payloads and session
	 * extension requests.
	 */
	public final String instanceId = UUID.randomUUID().toString();

	/**
	 * Last room response; its "room" key is null or absent outside a room and "self" holds this
	 * player's member id. It is only ever replaced, never edited in place, so readers on other
	 * threads see a whole object.
	 */
	public volatile JSONObject roomState;
	public volatile NetplayTunnel relay;
	/**
	 * Null means the connection state has not been reported for the current wireKey, which forces
	 * refreshConnection to send one.
	 */
	public Boolean selfConnected;
	public String wireKey;

	public volatile NetplayEthernetBridge peerSession;
	public HubClient lobbyClient;
	/**
	 * Serialized text of the last connection report; empty forces the next report to be sent.
	 */
	public String lastConnectionState = "";

	public volatile String pendingEvent = "";

	/**
	 * Title IDs as 8-digit uppercase hex strings, rebuilt by updateLocalAddresses.
	 */
	public JSONArray games = new JSONArray();

	public NetplayClient(NetplayService service) {
		context = service.getApplicationContext();
		// Filled before any action so the first hello already carries the library.
		updateLocalAddresses();
	}

	public final void sendAction(String action, JSONObject payload) {
		try {
			// Copies through a string round trip, so the puts below never touch the caller's
			// object.
			payload = payload == null ? new JSONObject() : new JSONObject(payload.toString());

			// Only explicit actions clear pendingEvent; the repeated snapshot and connection
			// reports leave it alone.
			if (!action.equals("snapshot") && !action.equals("connection")) {
				pendingEvent = "";
			}

			if (liveMode) {
				if (lobbyClient == null) {
					throw new ApiException("unavailable");
				}

				JSONObject room = roomState == null ? null : roomState.optJSONObject("room");

				// A ready or chat without its own value is stamped with the current room's
				// generation or id, or "" when no room is known.
				if (action.equals("ready") && !payload.has("generation")) {
					payload.put("generation", room == null ? "" : room.optString("generation"));
				}
				if (action.equals("chat") && !payload.has("scope")) {
					payload.put("scope", room == null ? "" : room.optString("id"));
				}

				// Read before connecting, so below it tells a fresh connection from one that was
				// already open.
				boolean wasReady = lobbyClient.ready;
				HubClient hub = lobbyClient;
				if (!hub.ready) {
					hub.resetConnection();
					// Bumping generation makes any older attempt's listener and the check after
					// the hello see a mismatch.
					long generation = hub.generation + 1L;
					hub.generation = generation;
					JSONObject session = CloudApi.loadSession(hub.context);
					// expires_at is in seconds, hence the ×1000; the deadline is capped one hour
					// ahead. Example: a token expiring in 10 minutes gives now + 600000 ms, which
					// refreshConnection starts extending once 45 s remain.
					hub.lastConnectedAt = Math.min(System.currentTimeMillis() + 3600000L, session.getLong("expires_at") * 1000L);
					CompletableFuture opened = new CompletableFuture();
					B1.i_2 builder = new B1.i_2();
					builder.s("https://netplay-hub.example/v1/socket");
					builder.l("Authorization", "Bearer " + session.getString("access_token"));
					B1.i_2.Request request = builder.c();
					hub.session = hub.config.b(request, new SignalingSocketListener(hub, generation, opened));
					try {
						HubClient.awaitResponse(opened);
						hub.sendRequest("hello", new JSONObject().put("instance", instanceId).put("games", games).put("protocol", 3));
						// A newer connection attempt replaced this one while waiting
						if (hub.generation != generation) {
							throw new ApiException("connection_lost");
						}
						hub.ready = true;
					} catch (Exception error) {
						hub.resetConnection();
						throw error;
					}
				}

				// The hello message already carried the snapshot of a fresh connection
				if (!action.equals("snapshot") || wasReady) {
					// Snapshot and library messages always carry the current games list.
					if (action.equals("snapshot") || action.equals("library")) {
						payload.put("games", games);
					}
					lobbyClient.sendRequest(action, payload);
				}
				// Rebuilds bridge peers from whatever roomState holds after the action.
				syncVoicePeers();
				return;
			}

			JSONObject payloadWithGames = payload.put("instance", instanceId).put("games", games);

			// Join and create advertise this device's Wi-Fi IPv4 address and the tunnel's local
			// port, so the tunnel is created first to own that port. The first IPv4 address that
			// is neither loopback nor link-local on any Wi-Fi network is used; with none the
			// action fails with wifi_required.
			if (action.equals("join") || action.equals("create")) {
				if (relay == null) {
					relay = new NetplayTunnel();
				}

				ConnectivityManager connectivityManager = context.getSystemService(ConnectivityManager.class);
				String address = null;

				for (Network network : connectivityManager.getAllNetworks()) {
					NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
					LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
					if (networkCapabilities == null || linkProperties == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						continue;
					}

					for (LinkAddress linkAddress : linkProperties.getLinkAddresses()) {
						InetAddress inetAddress = linkAddress.getAddress();
						if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
							address = inetAddress.getHostAddress();
							break;
						}
					}

					if (address != null) break;
				}

				if (address == null) {
					throw new ApiException("wifi_required");
				}

				payloadWithGames.put("address", address).put("port", relay.peerSocket.getLocalPort());
			}

			var response = CloudApi.postJson("/rest/v1/rpc/netplay_request", CloudApi.loadSession(context).getString("access_token"), new JSONObject().put("action", action).put("payload", payloadWithGames));

			// A d of 401 raises WorkStoppedException, any other value than 200 becomes
			// "unavailable", and ok false carries the server's error string.
			if (response.d == 401) {
				throw new WorkStoppedException();
			}
			if (response.d != 200) {
				throw new ApiException("unavailable");
			}
			if (!((JSONObject) response.e).optBoolean("ok")) {
				String error = ((JSONObject) response.e).optString("error", "unavailable");
				// These errors mean membership ended, so the room is dropped locally, using a copy
				// with room set to null, and the tunnel is closed before the error is still
				// thrown.
				if (error.equals("closed") || error.equals("not_member") || error.equals("kicked")) {
					if (roomState != null) {
						roomState = new JSONObject(roomState.toString()).put("room", JSONObject.NULL);
					}
					if (relay != null) {
						relay.close();
					}
					relay = null;
					selfConnected = null;
					wireKey = null;
				}
				throw new ApiException(error);
			}

			roomState = (JSONObject) response.e;

			JSONObject room = roomState.optJSONObject("room");
			// No room in a successful reply tears down the tunnel and per-room state.
			if (room == null) {
				if (relay != null) {
					relay.close();
				}
				relay = null;
				selfConnected = null;
				wireKey = null;
				return;
			}

			// A room without a tunnel, as after close, cannot be joined locally.
			if (relay == null) {
				throw new ApiException("connection_lost");
			}

			String newWireKey = room.getString("wireKey");
			// A new wireKey makes the old connected flag meaningless, so it is cleared to force a
			// fresh report.
			if (!newWireKey.equals(wireKey)) {
				selfConnected = null;
			}
			wireKey = newWireKey;
			String self = roomState.getString("self");
			JSONArray members = room.getJSONArray("members");
			boolean activePeer = false;

			// The self entry supplies selfConnected; every other member is written to the single
			// tunnel.peer, so with several others the last one in the list ends up as the peer.
			for (int i = 0; i < members.length(); i++) {
				JSONObject member = members.getJSONObject(i);
				if (member.getString("id").equals(self)) {
					selfConnected = member.optBoolean("connected");
				}
				else {
					NetplayTunnel tunnel = relay;
					String roomId = room.getString("id");
					String peerId = member.getString("id");
					String host = member.getString("address");
					int port = member.getInt("port");
					synchronized (tunnel) {
						// Only resolve and replace the peer when its endpoint changed
						String key = roomId + "/" + wireKey + "/" + peerId + "/" + host + "/" + port;
						if (tunnel.session == null || !tunnel.session.name.equals(key)) {
							// The peer must be a non-wildcard, non-multicast, non-loopback IPv4
							// address with a port from 1024 to 65535. Otherwise the IOException
							// ends the call after roomState has already been replaced.
							InetAddress peerAddress = InetAddress.getByName(host);
							if (!(peerAddress instanceof Inet4Address) || peerAddress.isAnyLocalAddress()
									|| peerAddress.isMulticastAddress() || peerAddress.isLoopbackAddress() || port < 1024
									|| port > 65535) {
								throw new IOException("Invalid peer endpoint");
							}
							tunnel.session = new ServerEntry(key, new InetSocketAddress(peerAddress, port),
									new SecureChannel(roomId, wireKey, self, peerId));
						}
					}
					activePeer = true;
				}
			}

			// No other member clears the peer, so the tunnel has no target.
			if (!activePeer) {
				NetplayTunnel tunnel = relay;
				synchronized (tunnel) {
					tunnel.session = null;
				}
			}
		} catch (Throwable thrown) {
			// Checked exceptions leave with their original type instead of being wrapped.
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public final void close() {
		if (relay != null) {
			relay.close();
		}
		relay = null;
		if (peerSession != null) {
			peerSession.close();
		}
		peerSession = null;
		if (lobbyClient != null) {
			lobbyClient.close();
		}
	}

	/**
	 * Uses the same d checks as sendAction, but a refusal without an error string defaults to
	 * invalid_username.
	 */
	public final void claimUsername(String wanted) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		var response = CloudApi.postJson("/rest/v1/rpc/netplay_claim_username", CloudApi.loadSession(context).getString("access_token"), new JSONObject().put("wanted", wanted));
		if (response.d == 401) {
			throw new WorkStoppedException();
		}
		if (response.d != 200) {
			throw new ApiException("unavailable");
		}
		if (!((JSONObject) response.e).optBoolean("ok")) {
			throw new ApiException(((JSONObject) response.e).optString("error", "invalid_username"));
		}
	}

	/**
	 * Outside a room the bridge is closed and the last report forgotten, so the next room reports
	 * from scratch.
	 */
	public final void syncVoicePeers() throws IOException, JSONException {
		JSONObject room = roomState == null ? null : roomState.optJSONObject("room");
		if (room == null) {
			if (peerSession != null) {
				peerSession.close();
			}
			peerSession = null;
			lastConnectionState = "";
			return;
		}
		if (peerSession == null) {
			peerSession = new NetplayEthernetBridge(context, new SessionCallbacks(this));
		}
		NetplayEthernetBridge bridge = peerSession;
		JSONObject state = roomState;
		// All peer changes happen under the bridge lock, which refreshConnection also takes while
		// listing peers.
		synchronized (bridge) {
			JSONObject currentRoom = state.getJSONObject("room");
			String generation = currentRoom.getString("generation");
			// A new room generation drops every existing peer
			if (!generation.equals(bridge.generation)) {
				bridge.generation = generation;
				for (Object value : bridge.peers.values()) {
					bridge.ice.removePeer(((RtcConnection) value).sessionId);
				}
				bridge.peers.clear();
			}
			bridge.selfId = state.getString("self");
			bridge.ownerId = currentRoom.getString("owner");
			JSONArray members = currentRoom.getJSONArray("members");
			// present collects every non-self member id; unknown ones get a new BridgePeer for the
			// current room, wireKey and generation.
			HashSet<String> present = new HashSet<>();
			for (int i = 0; i < members.length(); i++) {
				String peerId = members.getJSONObject(i).getString("id");
				if (!peerId.equals(bridge.selfId)) {
					present.add(peerId);
					if (!bridge.peers.containsKey(peerId)) {
						bridge.peers.put(peerId, new RtcConnection(bridge, peerId, currentRoom.getString("id"),
								currentRoom.getString("wireKey"), bridge.selfId, bridge.generation));
					}
				}
			}
			// Members no longer listed lose their peer and their transport handle.
			for (Object item : bridge.peers.entrySet()) {
				Map.Entry entry = (Map.Entry) item;
				if (!present.contains(entry.getKey())) {
					RtcConnection removed = (RtcConnection) bridge.peers.remove(entry.getKey());
					if (removed != null) {
						bridge.ice.removePeer(removed.sessionId);
					}
				}
			}
			for (Object value : bridge.peers.values()) {
				RtcConnection peer = (RtcConnection) value;
				// Handle 0 marks a peer without a transport handle, whether new or re-added after
				// a generation change.
				if (peer.sessionId == 0L) {
					peer.sessionId = bridge.ice.addPeer(peer);
				}
			}
			// A task of kind 0 is queued on the worker unless it is closed; a refusal from the
			// executor is ignored.
			UpnpGatewayFinder worker = bridge.ethernetTap;
			if (worker != null) {
				ClearTask task = new ClearTask(worker, 0);

				if (!worker.closed) {
					try {
						worker.executor.execute(task);
					} catch (RejectedExecutionException ignored) {
						// The executor no longer accepts work
					}
				}
			}
		}
	}

	/**
	 * Collects nonzero title IDs from GameLibrary(context, 3) as %08X strings, e.g. 0x1A2B gives
	 * "00001A2B". The LinkedHashSet drops duplicates and keeps first-seen order. It returns true
	 * when the JSON text differs, so reordering alone also counts as a change.
	 */
	public final boolean updateLocalAddresses() {
		var titles = new LinkedHashSet<String>();
		for (GameEntry item : (ArrayList<GameEntry>) new GameLibrary(context, 3).items) {
			if (item.titleId != 0) {
				titles.add(String.format(Locale.ROOT, "%08X", item.titleId));
			}
		}
		var next = new JSONArray(titles);
		boolean changed = !games.toString().equals(next.toString());
		games = next;
		return changed;
	}

	public final void refreshConnection() throws IOException, InterruptedException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, TimeoutException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		try {
			if (liveMode) {
				// Without a ready hub, a snapshot goes through sendAction, which reconnects and
				// sends the hello.
				if (lobbyClient == null || !lobbyClient.ready) {
					sendAction("snapshot", null);
					return;
				}
				HubClient hub = lobbyClient;
				long now = System.currentTimeMillis();
				// Extend the hub session when it expires within 45 s, at most once every 15 s
				if (hub.ready && now >= hub.lastActivityAt && hub.lastConnectedAt - now <= 45000L) {
					// The next attempt is pushed 15 s ahead before the request, so a failure also
					// waits. Example: deadline 100000, now 60000 gives 40000 ≤ 45000, so it
					// extends, and another try cannot come before 75000.
					hub.lastActivityAt = now + 15000L;
					JSONObject session = CloudApi.loadSession(hub.context);
					B1.i_2 builder = new B1.i_2();
					builder.s("https://netplay-hub.example/v1/session");
					builder.l("Authorization", "Bearer " + session.getString("access_token"));
					String body = new JSONObject().put("instance", instanceId).toString();
					builder.n("POST", N.w_2.a(body, A1.f_2.o("application/json")));
					B1.i_2.Request request = builder.c();
					r2.i_2 call = new r2.i_2(hub.config, request, false);
					call.h.g(15L, TimeUnit.SECONDS);
					try (n2.t_2 response = call.f()) {
						int code = response.g;
						// Code 401 or 403 stops work, 409 raises SessionConflictException, and
						// anything outside 2xx or without a body counts as unavailable.
						if (code == 401 || code == 403) {
							throw new WorkStoppedException();
						}
						if (code == 409) {
							throw new SessionConflictException();
						}
						n2.v_2 responseBody;
						if (code < 200 || code >= 300 || (responseBody = response.j) == null) {
							throw new ApiException("unavailable");
						}
						String text;
						try (B2.k_2 source = responseBody.f()) {
							n2.o_2 contentType = responseBody.b();
							Charset charset;
							if (contentType == null || (charset = contentType.a(c2.a_2.a)) == null) {
								charset = c2.a_2.a;
							}
							text = source.y(o2.b_2.t(source, charset));
						}
						// Replies longer than 2048 characters are rejected before parsing.
						if (text.length() > 2048) {
							throw new ApiException("unavailable");
						}
						JSONObject result = new JSONObject(text);
						if (!result.optBoolean("ok")) {
							throw new ApiException("unavailable");
						}
						// The returned "expires" becomes the new deadline checked against
						// milliseconds above.
						hub.lastConnectedAt = result.getLong("expires");
					}
				}
				// The report holds the bridge generation and its peer list, read under the bridge
				// lock. It is sent only when its text differs from the last one sent.
				if (peerSession != null && roomState != null && roomState.optJSONObject("room") != null) {
					NetplayEthernetBridge bridge = peerSession;
					JSONObject state;
					synchronized (bridge) {
						state = new JSONObject().put("generation", bridge.generation).put("peers", bridge.listPeers());
					}
					String serialized = state.toString();
					if (!serialized.equals(lastConnectionState)) {
						lobbyClient.sendRequest("connection", state);
						lastConnectionState = serialized;
					}
				}
				return;
			}

			// The other path only reports the tunnel's connectivity while in a room, when it is
			// unknown or has flipped. selfConnected is set only after the send returns.
			if (relay == null || roomState == null || roomState.optJSONObject("room") == null) {
				return;
			}

			boolean connected = relay.isConnected();
			if (selfConnected == null || selfConnected != connected) {
				sendAction("connection", new JSONObject().put("connected", connected));
				selfConnected = connected;
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
