/*
 * Plain record for one server; only lastSeen can change after construction, since every other
 * field is final.
 */
package jp.pridanex.emulator;

import java.net.InetSocketAddress;

// サーバー1件分の名前・アドレス・最終受信時刻と関連オブジェクトを保持する。
public final class ServerEntry {
	public final String name;
	public final InetSocketAddress address;
	/**
	 * Volatile so a value written on one thread is seen by readers on another; it starts at 0
	 * until something sets it.
	 */
	public volatile long lastSeen;
	public final PacketCipher pingTimer;
	public final SecureChannel listener;

	public ServerEntry(String name, InetSocketAddress address, SecureChannel listener) {
		this.name = name;
		this.address = address;
		this.pingTimer = new PacketCipher();
		this.listener = listener;
	}
}
