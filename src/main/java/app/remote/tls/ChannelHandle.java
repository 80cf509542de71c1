/*
 * The transport a companion device is connected over: the LAN (TLS stream plus UDP datagrams for
 * pad state) or Bluetooth RFCOMM (pad state travels as Input frames on the stream).
 */
package app.remote.tls;

public enum ChannelHandle {
    LAN,
    BLUETOOTH
}
