/*
 * Robolectric tests of RemoteHost, driven by a client inside the test. connect() opens TLS on
 * loopback with a keytool-made EC key, reads the host's Challenge frame and answers with a signed
 * Hello. A test then approves or refuses pairing, either through RemoteHost's calls or through
 * screens run by StartHarness. It reads the SessionStart payload for the key, slot and UDP port,
 * and sends encoded pad datagrams. startHost and stopHost bracket every test, and await() idles
 * the main looper between polls so work posted there can run.
 */
package jp.pridanex.emulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.remote.tls.RemoteControlFrame;
import app.remote.tls.RemoteControllerState;
import app.remote.tls.RemoteHello;
import app.remote.tls.RemoteInputSession;
import app.remote.tls.RemoteWire;
import app.remote.tls.SessionMessageType;
import app.remote.tls.TrustAllCertificates;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The remote-controller host: a companion device connects over TLS on loopback to the host's LAN
 * port, is paired by the host user, gets a session and a slot, and sends its pad state as 88-byte
 * UDP datagrams.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class RemoteHostTest {
    private File dir;

    /** A PKCS12 key store with one key pair and its self-signed certificate, made with keytool. */
    private KeyStore keys(String name, String algorithm) throws Exception {
        // The store and the key both use the password "password", which tls() and connect()
        // repeat; -validity 2 makes the certificate valid for two days.
        File store = new File(dir, name + ".p12");
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", name, "-keyalg", algorithm, "-dname", "CN=" + name, "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "password").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keyStore.load(in, "password".toCharArray());
        }
        return keyStore;
    }

    private static SSLContext tls(KeyStore keys) throws Exception {
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "password".toCharArray());
        SSLContext context = SSLContext.getInstance("TLSv1.3");
        // Any certificate is trusted, so the host's self-signed one passes; the null SecureRandom
        // lets the context use its default.
        context.init(factory.getKeyManagers(), new TrustManager[]{TrustAllCertificates.instance}, null);
        return context;
    }

    /**
     * Polls up to 400 times with 25 ms sleeps, about 10 seconds, idling the main looper each
     * round. The final assert fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Before
    public void startHost() throws Exception {
        dir = Files.createTempDirectory("remote").toFile();
        Application app = RuntimeEnvironment.getApplication();
        // The platform's key store, which holds the host's identity, as Android installs it.
        keystore.AndroidKeyStore.install();
        // udpSocket being set is the test's sign that the host is up before any client connects.
        RemoteHost.start(app);
        await(() -> RemoteHost.udpSocket != null);
    }

    @After
    public void stopHost() {
        RemoteHost.stop();
    }

    /** The companion: TLS with its own certificate, then a hello signed over the host's challenge (or another). */
    private SSLSocket connect(KeyStore device, UUID id, boolean badSignature) throws Exception {
        SSLSocket socket = (SSLSocket) tls(device).getSocketFactory().createSocket(InetAddress.getLoopbackAddress(), RemoteWire.TLS_PORT);
        socket.startHandshake();
        // The host speaks first, and its Challenge payload is what the Hello must sign.
        RemoteControlFrame challenge = RemoteWire.readFrame(socket.getInputStream());
        assertEquals(SessionMessageType.Challenge, challenge.type);
        X509Certificate certificate = (X509Certificate) device.getCertificate("device");
        // The pin is the SHA-256 of the certificate's DER encoding, passed in both pin fields.
        byte[] pin = RemoteWire.sha256(certificate.getEncoded());
        byte[] nonce = new byte[32];
        // Built with an empty signature so that helloTranscript covers the same fields as the
        // signed Hello below, which differs only in its signature.
        RemoteHello unsigned = new RemoteHello(1, 1, id, pin, pin, nonce, "Test Phone", certificate.getEncoded(), new byte[0]);
        Signature signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign((PrivateKey) device.getKey("device", "password".toCharArray()));
        // With badSignature, 32 zero bytes replace the challenge, so the signature is valid but
        // over the wrong transcript.
        signer.update(RemoteWire.helloTranscript(badSignature ? new byte[32] : challenge.payload, unsigned));
        RemoteHello hello = new RemoteHello(1, 1, id, pin, pin, nonce, "Test Phone", certificate.getEncoded(), signer.sign());
        RemoteWire.writeFrame(socket.getOutputStream(), new RemoteControlFrame(SessionMessageType.Hello, 1, RemoteWire.encodeHello(hello), 0));
        return socket;
    }

    @Test
    public void pairedDeviceSendsItsPadOverUdpAndReplaysAreRejected() throws Exception {
        UUID id = UUID.randomUUID();
        SSLSocket socket = connect(keys("device", "EC"), id, false);
        // The host user approves the new device, then lets it play without a profile.
        await(() -> RemoteHost.pendingPairing.getValue() != null);
        RemoteHost.completePairing(id, true);
        RemoteControlFrame start = RemoteWire.readFrame(socket.getInputStream());
        assertEquals(SessionMessageType.SessionStart, start.type);
        // Payload layout as read here: two longs for the session UUID (16 bytes), a 32-byte key, a
        // 4-byte prefix, one byte of slot and two of port, 55 bytes in all.
        ByteBuffer payload = ByteBuffer.wrap(start.payload);
        UUID sessionId = new UUID(payload.getLong(), payload.getLong());
        byte[] key = new byte[32];
        byte[] prefix = new byte[4];
        payload.get(key).get(prefix);
        int slot = payload.get();
        // The port arrives as a signed short and the mask makes it unsigned: 50000 is read as
        // -15536 and comes back as 50000.
        int port = payload.getShort() & 0xffff;
        // A client-side session built from the host's key and prefix, so that encodeDatagram
        // produces datagrams the host can check.
        RemoteInputSession session = new RemoteInputSession(sessionId, id, key, prefix);
        await(() -> RemoteHost.pendingAssignment.getValue() != null);
        // finishPairing is called only after the host has posted a pending assignment.
        RemoteHost.finishPairing(id, NoCredentials.INSTANCE);

        try (DatagramSocket pad = new DatagramSocket()) {
            // Counters 1 and 2 with buttons 0x1000 and 0x2000 let each accepted datagram be told
            // apart in the session's state.
            byte[] first = RemoteWire.encodeDatagram(session, 1, new RemoteControllerState(1, System.nanoTime(), 0x1000, 0, 0, 0, 0, 0, 0, false));
            byte[] second = RemoteWire.encodeDatagram(session, 2, new RemoteControllerState(2, System.nanoTime(), 0x2000, 0, 255, 0, 0, 0, 0, false));
            // 88 bytes is the pad-state datagram size given in the class comment.
            assertEquals(88, first.length);
            pad.send(new DatagramPacket(first, first.length, InetAddress.getLoopbackAddress(), port));
            LeaseRecord record = RemoteInputBridge.sSessions.get(id.toString());
            assertNotNull(record);
            await(() -> RemoteInputBridge.sSessions.get(id.toString()).state.buttons == 0x1000);
            pad.send(new DatagramPacket(second, second.length, InetAddress.getLoopbackAddress(), port));
            await(() -> RemoteInputBridge.sSessions.get(id.toString()).state.buttons == 0x2000);
            // The first datagram again: its counter is not above the last one, so it is dropped.
            pad.send(new DatagramPacket(first, first.length, InetAddress.getLoopbackAddress(), port));
            // A datagram from another address than the device's is dropped too.
            try (DatagramSocket other = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
                byte[] third = RemoteWire.encodeDatagram(session, 3, new RemoteControllerState(3, System.nanoTime(), 0x4000, 0, 0, 0, 0, 0, 0, false));
                other.send(new DatagramPacket(third, third.length, InetAddress.getLoopbackAddress(), port));
            }
            // Dropped datagrams leave no change to wait for, so a fixed 300 ms pause gives the
            // host time to process both before the check.
            Thread.sleep(300);
            assertEquals(0x2000, RemoteInputBridge.sSessions.get(id.toString()).state.buttons);
        }
        // The slot announced in SessionStart is the one the active session holds.
        assertEquals(slot, RemoteHost.activeSessions.get(id).slot);

        // The screen lists the paired device (as trusted, and as connected while it sends).
        List<String> shown = new StartHarness().run("RemoteControllersActivity", "", "");
        // Test Phone is the device name the Hello carried.
        assertTrue(shown.contains("Test Phone"));
        socket.close();
    }

    @Test
    public void requestThatCameOnTheSplashIsAnsweredOnTheScreenAfterIt() throws Exception {
        UUID id = UUID.randomUUID();
        SSLSocket socket = connect(keys("device", "EC"), id, false);
        await(() -> RemoteHost.pendingPairing.getValue() != null);
        // The splash shows the request, then leaves; the screen in front after it shows it again.
        new StartHarness().run("", "", "wait:3500;click:Pair");
        // A SessionStart shows that the Pair click on the screen after the splash approved the
        // request.
        assertEquals(SessionMessageType.SessionStart, RemoteWire.readFrame(socket.getInputStream()).type);
        socket.close();
    }

    @Test
    public void helloWithABadSignatureIsClosed() throws Exception {
        SSLSocket socket = connect(keys("device", "EC"), UUID.randomUUID(), true);
        // The host answers a bad signature with a Close frame whose payload is the UTF-8 reason.
        RemoteControlFrame close = RemoteWire.readFrame(socket.getInputStream());
        assertEquals(SessionMessageType.Close, close.type);
        assertEquals("invalid hello", new String(close.payload, StandardCharsets.UTF_8));
        // The refused hello never reaches the user, since no pairing request is pending.
        assertTrue(RemoteHost.pendingPairing.getValue() == null);
        socket.close();
    }

    @Test
    public void deviceTheUserRefusesIsClosed() throws Exception {
        UUID id = UUID.randomUUID();
        SSLSocket socket = connect(keys("device", "EC"), id, false);
        await(() -> RemoteHost.pendingPairing.getValue() != null);
        // Refuses through completePairing instead of through the screen.
        RemoteHost.completePairing(id, false);
        RemoteControlFrame close = RemoteWire.readFrame(socket.getInputStream());
        assertEquals(SessionMessageType.Close, close.type);
        assertEquals("pairing rejected", new String(close.payload, StandardCharsets.UTF_8));
        assertTrue(!RemoteHost.activeSessions.containsKey(id));
        socket.close();
    }
}
