/*
 * Keeps this device's remote-control identity and the records of trusted hosts in one private
 * preferences file. loadOrCreateIdentity ensures that an EC signing key and an RSA transport key
 * exist in the Android key store. It then builds a TLS 1.3 context that presents the RSA key and
 * returns both certificates' SHA-256 fingerprints together with a persistent client id. loadHost
 * rebuilds a TrustedDevice from keys prefixed with the host id, and saveProfile rewrites the
 * profile part of those keys.
 */
package app.remote.tls

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import jp.pridanex.emulator.RemoteApplication
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.security.spec.ECGenParameterSpec
import java.util.Date
import java.util.UUID
import javax.net.ssl.KeyManager
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.security.auth.x500.X500Principal

class HostIdentityStore private constructor(@JvmField val prefs: SharedPreferences) {
    /**
     * The two constructors open different preference files, so client ids and host records written
     * through one are not visible through the other.
     */
    constructor(context: Application) : this(
        context.applicationContext.getSharedPreferences(
            "x360_remote_identity",
            Context.MODE_PRIVATE
        )
    )

    constructor(application: RemoteApplication) : this(
        application.applicationContext.getSharedPreferences(
            "x360_remote_trust_" + "host",
            Context.MODE_PRIVATE
        )
    )

    fun loadOrCreateIdentity(): RemoteDeviceIdentity {
        // The Android key store must be loaded with a null parameter before any alias can be
        // queried or read.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        // EC signing identity, created once and kept in the Android key store
        if (!keyStore.containsAlias("x360_mobile_remote_host_identity_v1")) {
            val now = System.currentTimeMillis()
            val generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC,
                "AndroidKeyStore"
            )
            // The serial is a random 160-bit value, and coerceAtLeast turns a zero draw into 1.
            // Validity runs from one day before now to 7300 days after it.
            generator.initialize(
                KeyGenParameterSpec.Builder(
                    "x360_mobile_remote_host_identity_v1",
                    KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
                )
                    .setAlgorithmParameterSpec(ECGenParameterSpec("secp256r1"))
                    .setDigests(KeyProperties.DIGEST_SHA256)
                    .setCertificateSubject(X500Principal("CN=X360 Remote Controller"))
                    .setCertificateSerialNumber(
                        BigInteger(160, SecureRandom()).abs().coerceAtLeast(BigInteger.ONE)
                    )
                    .setCertificateNotBefore(Date(now - 86400000L))
                    .setCertificateNotAfter(Date(now + 630720000000L))
                    .build()
            )
            // Generating the pair stores it under the alias, so later calls skip this block and
            // keep reusing the same key.
            generator.generateKeyPair()
        }

        // RSA key used as the TLS transport certificate
        if (!keyStore.containsAlias("x360_mobile_remote_host_transport_rsa_v1")) {
            val now = System.currentTimeMillis()
            val generator = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_RSA,
                "AndroidKeyStore"
            )
            // Uses the same serial and validity rules as the identity key, but also allows
            // decryption, several digests and both PKCS1 and PSS signature padding.
            generator.initialize(
                KeyGenParameterSpec.Builder(
                    "x360_mobile_remote_host_transport_rsa_v1",
                    KeyProperties.PURPOSE_DECRYPT or
                        KeyProperties.PURPOSE_SIGN or KeyProperties.PURPOSE_VERIFY
                )
                    .setKeySize(2048)
                    .setDigests(
                        KeyProperties.DIGEST_NONE,
                        KeyProperties.DIGEST_SHA256,
                        KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512
                    )
                    .setSignaturePaddings(
                        KeyProperties.SIGNATURE_PADDING_RSA_PKCS1,
                        KeyProperties.SIGNATURE_PADDING_RSA_PSS
                    )
                    .setEncryptionPaddings(
                        KeyProperties.ENCRYPTION_PADDING_NONE,
                        KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1
                    )
                    .setCertificateSubject(X500Principal("CN=X360 Remote TLS"))
                    .setCertificateSerialNumber(
                        BigInteger(160, SecureRandom()).abs().coerceAtLeast(BigInteger.ONE)
                    )
                    .setCertificateNotBefore(Date(now - 86400000L))
                    .setCertificateNotAfter(Date(now + 630720000000L))
                    .build()
            )
            generator.generateKeyPair()
        }

        // These reads depend on both aliases having been created above; a missing or differently
        // typed entry throws at the cast.
        val appCertificate = keyStore.getCertificate("x360_mobile_remote_host_identity_v1") as X509Certificate
        val transportEntry = keyStore.getEntry("x360_mobile_remote_host_transport_rsa_v1", null) as KeyStore.PrivateKeyEntry
        val transportCertificate = transportEntry.certificate as X509Certificate
        // The key manager offers only the RSA transport entry, so the EC identity key never
        // appears in the handshake; its certificate is returned for the caller instead.
        val sslContext = SSLContext.getInstance("TLSv1.3").apply {
            init(
                arrayOf<KeyManager>(AliasKeyManager("x360_mobile_remote_host_transport_rsa_v1", transportEntry)),
                arrayOf<TrustManager>(TrustAllCertificates.instance),
                SecureRandom()
            )
        }
        // Reuse the stored client id, replacing it when missing or unparsable
        val clientId = prefs.getString("client_id_x360_mobile_remote_host", null)
            ?.let { runCatching { UUID.fromString(it) }.getOrNull() }
            ?: UUID.randomUUID().also { prefs.edit().putString("client_id_x360_mobile_remote_host", it.toString()).apply() }

        // Each fingerprint is SHA-256 over the certificate's DER encoding, giving 32 bytes. The
        // second one covers the same leaf certificate the TLS context presents.
        return RemoteDeviceIdentity(
            clientId,
            appCertificate,
            MessageDigest.getInstance("SHA-256").digest(appCertificate.encoded),
            MessageDigest.getInstance("SHA-256").digest(transportCertificate.encoded),
            sslContext,
            "x360_mobile_remote_host_identity_v1"
        )
    }

    /**
     * Returns null when the pin is missing, has odd length or contains a non-hex character. The
     * name, slot and profile fields never cause a null result.
     */
    fun loadHost(hostId: UUID): TrustedDevice? {
        // Every field is stored under the UUID string plus a suffix. A pin of "0aff" splits into
        // "0a" and "ff" and decodes to the bytes 10 and -1, because toByte keeps only the low
        // eight bits of 255.
        val id = hostId.toString()
        // The pinned certificate hash is stored as a hex string
        val pinned = prefs.getString("$id.pin", null)
            ?.takeIf { it.length % 2 == 0 && it.matches(Regex("[0-9a-fA-F]+")) }
            ?.runCatching { chunked(2).map { it.toInt(16).toByte() }.toByteArray() }
            ?.getOrNull()
            ?: return null

        // A missing or blank name becomes "X360 Companion", a missing slot reads as -1, and both
        // profile fields stay null when absent.
        return TrustedDevice(
            hostId,
            prefs.getString("$id.name", null).orEmpty().ifBlank { "X360 Companion" },
            pinned,
            prefs.getInt("$id.slot", -1),
            prefs.getString("$id.profile_xuid", null),
            prefs.getString("$id.profile_name", null)
        )
    }

    /**
     * A null argument removes that key, since SharedPreferences treats putString with null as
     * remove. The pin is left untouched, so a host without a stored pin still loads as null. apply
     * writes asynchronously.
     */
    fun saveProfile(hostId: UUID, profileXuid: String?, profileName: String?) {
        prefs.edit()
            .putString("$hostId.profile_xuid", profileXuid)
            .putString("$hostId.profile_name", profileName)
            .apply()
    }
}
