/*
 * Relays datagrams both ways between a loopback socket and the current session's peer address,
 * passing peer traffic through the session listener's encrypt and decrypt calls. The constructor
 * binds both sockets and starts one relayLoop thread per direction. Both threads read the volatile
 * session and closed fields, so a session swap or close() takes effect on the next packet each
 * thread handles. Peer packets of type 1 and 2 are answered or fed to the ping timer rather than
 * forwarded, and isConnected reports whether an accepted ping response arrived within six seconds.
 */
package jp.pridanex.emulator;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

/// UDP relay between a loopback socket and a single netplay peer.
public final class NetplayTunnel implements Closeable
{
	public final DatagramSocket localSocket;
	public final DatagramSocket peerSocket;
	public final InetAddress loopbackAddress;
	public final AtomicLong sentToPeer = new AtomicLong();
	public final AtomicLong sentToLocal = new AtomicLong();

	public volatile boolean closed;
	/**
	 * Null means no peer: both loops receive and drop packets until a session is set.
	 */
	public volatile ServerEntry session;

	/**
	 * If binding or setting timeouts fails, both sockets are closed before the exception is
	 * rethrown, so no thread is started.
	 */
	public NetplayTunnel() throws SocketException, UnknownHostException
	{
		loopbackAddress = InetAddress.getByName("127.0.0.1");
		localSocket = new DatagramSocket(null);
		peerSocket = new DatagramSocket(null);
		try
		{
			localSocket.setReuseAddress(true);
			localSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.2"), 0));
			peerSocket.bind(new InetSocketAddress(0));
			// The 500 ms receive timeout lets each loop wake and recheck closed at least twice a
			// second even with no traffic.
			localSocket.setSoTimeout(500);
			peerSocket.setSoTimeout(500);
		}
		catch (IOException e)
		{
			localSocket.close();
			peerSocket.close();
			throw e;
		}

		Thread local = new Thread(() -> relayLoop(true), "Netplay local tunnel");
		Thread peer = new Thread(() -> relayLoop(false), "Netplay peer tunnel");
		local.start();
		peer.start();
	}

	public boolean isConnected()
	{
		ServerEntry session = this.session;
		// lastSeen is milliseconds derived from nanoTime, with 0 meaning never seen; e.g. lastSeen
		// 10_000 stays connected until the clock reaches 16_000.
		return session != null && session.lastSeen != 0 && System.nanoTime() / 1_000_000L - session.lastSeen < 6_000;
	}

	/// Runs until the tunnel is closed.
	public void relayLoop(boolean fromLocal)
	{
		DatagramSocket socket = fromLocal ? localSocket : peerSocket;
		byte[] buffer = new byte[2048];
		while (!closed)
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				ServerEntry session = this.session;
				if (session == null)
					continue;

				byte[] payload = Arrays.copyOf(packet.getData(), packet.getLength());
				if (fromLocal)
				{
					if (!packet.getAddress().equals(loopbackAddress)
						|| packet.getPort() != localSocket.getLocalPort()
						|| payload.length > 1600 || payload.length < 14)
						continue;
					sendToPeer(session, 0, payload);
					sentToPeer.incrementAndGet();
				}
				else
				{
					// Packets from any address but the session's are dropped before decryption.
					if (!packet.getSocketAddress().equals(session.address))
						continue;
					IndexedBytes received = session.listener.decrypt(payload);
					// The session may have changed while decrypting.
					if (this.session != session)
						continue;
					if (received.type == 1)
						sendToPeer(session, 2, received.data); // Answered with type 2 carrying the same data.
					else if (received.type == 2)
					{
						// Refresh lastSeen only when the response is accepted.
						if (session.pingTimer.acceptResponse(System.nanoTime(), received.data))
							session.lastSeen = System.nanoTime() / 1_000_000L;
					}
					else if (received.data.length >= 14)
					{
						localSocket.send(new DatagramPacket(received.data, received.data.length, loopbackAddress, localSocket.getLocalPort()));
						sentToLocal.incrementAndGet();
					}
				}
			}
			catch (SocketTimeoutException ignored)
			{
			}
			catch (IOException | GeneralSecurityException e)
			{
				// Closing the sockets makes receive throw, which ends the loop here; other errors
				// while open drop only the current packet.
				if (closed)
					break;
			}
		}
	}

	@Override
	public void close()
	{
		closed = true;
		// Clearing session first stops sendToPeer and both loops from forwarding even before the
		// sockets close.
		session = null;
		localSocket.close();
		peerSocket.close();
	}

	public void sendToPeer(ServerEntry session, int type, byte[] data)
	{
		try
		{
			// Send only while this session is current and the tunnel is open.
			if (this.session != session || closed)
				return;
			byte[] encrypted = session.listener.encrypt(type, data);
			peerSocket.send(new DatagramPacket(encrypted, encrypted.length, session.address));
		}
		catch (IOException | GeneralSecurityException ignored)
		{
		}
	}

}
