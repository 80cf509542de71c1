/*
 * Supplies TLS with one private key and certificate chain, taken from a single key store entry and
 * served under one fixed alias. Every alias-choosing and alias-listing method answers with that
 * alias only when the requested key type names RSA. The key and chain lookups answer only for that
 * exact alias. Issuers, sockets and engines are ignored throughout.
 */
package app.remote.tls

import java.net.Socket
import java.security.KeyStore
import java.security.Principal
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.Locale
import javax.net.ssl.SSLEngine
import javax.net.ssl.X509ExtendedKeyManager

class AliasKeyManager(
    @JvmField val alias: String,
    entry: KeyStore.PrivateKeyEntry
) : X509ExtendedKeyManager() {
    @JvmField
    val privateKey: PrivateKey = entry.privateKey

    @JvmField
    val certificateChain: Array<X509Certificate> = entry.certificateChain.map { it as X509Certificate }.toTypedArray()

    companion object {
        @JvmStatic
        fun isRsaAlias(keyType: String?): Boolean =
            keyType?.uppercase(Locale.ROOT)?.contains("RSA") == true
    }

    override fun chooseServerAlias(keyType: String?, issuers: Array<out Principal>?, socket: Socket?): String? =
        if (isRsaAlias(keyType)) alias else null

    override fun chooseEngineServerAlias(keyType: String?, issuers: Array<out Principal>?, engine: SSLEngine?): String? =
        if (isRsaAlias(keyType)) alias else null

    override fun chooseClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, socket: Socket?): String? =
        keyTypes?.firstOrNull { isRsaAlias(it) }?.let { alias }

    override fun chooseEngineClientAlias(keyTypes: Array<out String>?, issuers: Array<out Principal>?, engine: SSLEngine?): String? =
        keyTypes?.firstOrNull { isRsaAlias(it) }?.let { alias }

    override fun getServerAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? =
        if (isRsaAlias(keyType)) arrayOf(alias) else null

    override fun getClientAliases(keyType: String?, issuers: Array<out Principal>?): Array<String>? =
        if (isRsaAlias(keyType)) arrayOf(alias) else null

    override fun getPrivateKey(alias: String?): PrivateKey? =
        if (alias == this.alias) privateKey else null

    override fun getCertificateChain(alias: String?): Array<X509Certificate>? =
        if (alias == this.alias) certificateChain else null
}
