/*
 * Stand-in for the platform's "AndroidKeyStore" JCA provider (android.security.keystore2.
 * AndroidKeyStoreProvider, which Android installs in every app process): a plain software key
 * store. KeyGenerator("AES") and KeyPairGenerator("EC", "RSA") initialised with a
 * KeyGenParameterSpec make their key under the spec's alias, a key pair with a self-signed
 * certificate carrying the spec's subject, serial number and validity; KeyStore("AndroidKeyStore")
 * reads them back. The keys are kept in one PKCS12 file in the data folder of the running app, so
 * they last as long as its data. No secure hardware, no user authentication, no attestation.
 * install() registers it, as the platform does at process start.
 */
package keystore;

import android.app.ActivityThread;
import android.security.keystore.KeyGenParameterSpec;

import com.android.internal.org.bouncycastle.asn1.ASN1EncodableVector;
import com.android.internal.org.bouncycastle.asn1.ASN1Integer;
import com.android.internal.org.bouncycastle.asn1.DERBitString;
import com.android.internal.org.bouncycastle.asn1.DERNull;
import com.android.internal.org.bouncycastle.asn1.DERSequence;
import com.android.internal.org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import com.android.internal.org.bouncycastle.asn1.x500.X500Name;
import com.android.internal.org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import com.android.internal.org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.android.internal.org.bouncycastle.asn1.x509.TBSCertificate;
import com.android.internal.org.bouncycastle.asn1.x509.Time;
import com.android.internal.org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import com.android.internal.org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStore extends Provider {
    private static final char[] PASSWORD = "AndroidKeyStore".toCharArray();

    public AndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "software stand-in for the Android key store");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null));
        putService(new Service(this, "KeyGenerator", "AES", Aes.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "EC", Ec.class.getName(), null, null));
        putService(new Service(this, "KeyPairGenerator", "RSA", Rsa.class.getName(), null, null));
    }

    /** Registers the provider (again, so that the running sandbox's classes serve it). */
    public static void install() {
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new AndroidKeyStore());
    }

    /** The running app's keys, read from its data folder. */
    static synchronized KeyStore stored() throws GeneralSecurityException, IOException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        File file = file();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                keys.load(in, PASSWORD);
            }
        } else {
            keys.load(null, null);
        }
        return keys;
    }

    static synchronized void save(KeyStore keys) throws GeneralSecurityException, IOException {
        try (OutputStream out = new FileOutputStream(file())) {
            keys.store(out, PASSWORD);
        }
    }

    private static File file() {
        return new File(ActivityThread.currentApplication().getDataDir(), "AndroidKeyStore.p12");
    }

    /**
     * KeyStore.getInstance("AndroidKeyStore"): the stored keys, read anew on each call as the
     * platform asks its key store service; entries need no password.
     */
    public static final class Store extends KeyStoreSpi {
        /**
         * Both arguments are ignored, and the entries are read from the file on every call. The
         * platform store instead rejects a non-null stream or password with
         * IllegalArgumentException.
         */
        @Override public void engineLoad(InputStream in, char[] password) {}
        /**
         * Does nothing here, whereas the platform store throws UnsupportedOperationException
         * because it cannot be written to a stream.
         */
        @Override public void engineStore(OutputStream out, char[] password) {}
        @Override public Key engineGetKey(String alias, char[] password) { return call(keys -> keys.getKey(alias, PASSWORD)); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protection) {
            return call(keys -> keys.getEntry(alias, new KeyStore.PasswordProtection(PASSWORD)));
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return call(keys -> keys.getCertificateChain(alias)); }
        @Override public Certificate engineGetCertificate(String alias) { return call(keys -> keys.getCertificate(alias)); }
        @Override public Date engineGetCreationDate(String alias) { return call(keys -> keys.getCreationDate(alias)); }
        /**
         * Importing is refused, so setKeyEntry, and setEntry through it, throw here. The platform
         * store accepts a secret key, or a private key with its chain, and keeps it under the
         * alias.
         */
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        /**
         * The platform store keeps a trusted certificate under the alias, but this stub throws.
         */
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineDeleteEntry(String alias) {
            call(keys -> {
                keys.deleteEntry(alias);
                save(keys);
                return null;
            });
        }
        @Override public Enumeration<String> engineAliases() { return call(KeyStore::aliases); }
        @Override public boolean engineContainsAlias(String alias) { return call(keys -> keys.containsAlias(alias)); }
        @Override public int engineSize() { return call(KeyStore::size); }
        @Override public boolean engineIsKeyEntry(String alias) { return call(keys -> keys.isKeyEntry(alias)); }
        @Override public boolean engineIsCertificateEntry(String alias) { return call(keys -> keys.isCertificateEntry(alias)); }
        @Override public String engineGetCertificateAlias(Certificate cert) { return call(keys -> keys.getCertificateAlias(cert)); }

        private interface Call<T> { T run(KeyStore keys) throws GeneralSecurityException, IOException; }
        private static <T> T call(Call<T> call) {
            synchronized (AndroidKeyStore.class) {
                try {
                    return call.run(stored());
                } catch (GeneralSecurityException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The generators take only a KeyGenParameterSpec, as the platform's do. */
    static KeyGenParameterSpec keyGenSpec(AlgorithmParameterSpec params) throws InvalidAlgorithmParameterException {
        if (!(params instanceof KeyGenParameterSpec))
            throw new InvalidAlgorithmParameterException("needs a KeyGenParameterSpec");
        return (KeyGenParameterSpec) params;
    }

    /** KeyGenerator.getInstance("AES", "AndroidKeyStore"): the spec's key size, kept under its alias. */
    public static final class Aes extends KeyGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override protected void engineInit(SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(int size, SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
        }
        /**
         * Gives a plain software key whose getEncoded returns the key bytes, where the platform's
         * keys return null. Only the spec's key size and alias are used; its purposes, block
         * modes, paddings and authentication rules are not enforced.
         */
        @Override protected SecretKey engineGenerateKey() {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
                SecretKey key = generator.generateKey();
                Store.call(keys -> {
                    keys.setEntry(spec.getKeystoreAlias(), new KeyStore.SecretKeyEntry(key), new KeyStore.PasswordProtection(PASSWORD));
                    save(keys);
                    return null;
                });
                return key;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * KeyPairGenerator.getInstance(EC or RSA, "AndroidKeyStore"): a key pair of the spec's
     * parameters (or key size) with a self-signed certificate of the spec's subject, serial number
     * and validity, kept under its alias.
     */
    public abstract static class Pairs extends KeyPairGeneratorSpi {
        private final String algorithm;
        private KeyGenParameterSpec spec;

        Pairs(String algorithm) {
            this.algorithm = algorithm;
        }

        @Override public void initialize(int size, SecureRandom random) { throw new IllegalStateException("needs a KeyGenParameterSpec"); }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            spec = keyGenSpec(params);
        }
        /**
         * As with AES, the private key is a software key whose getEncoded returns its encoding,
         * where the platform's returns null. The spec's purposes, digests and paddings are not
         * enforced.
         */
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm);
                if (spec.getAlgorithmParameterSpec() != null)
                    generator.initialize(spec.getAlgorithmParameterSpec());
                else
                    generator.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : algorithm.equals("EC") ? 256 : 2048);
                KeyPair pair = generator.generateKeyPair();
                boolean ec = algorithm.equals("EC");
                AlgorithmIdentifier signedWith = ec ? new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256)
                        : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
                V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
                X500Name subject = X500Name.getInstance(spec.getCertificateSubject().getEncoded());
                tbs.setSerialNumber(new ASN1Integer(spec.getCertificateSerialNumber()));
                tbs.setSignature(signedWith);
                tbs.setIssuer(subject);
                tbs.setSubject(subject);
                tbs.setStartDate(new Time(spec.getCertificateNotBefore()));
                tbs.setEndDate(new Time(spec.getCertificateNotAfter()));
                tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
                TBSCertificate body = tbs.generateTBSCertificate();
                Signature signer = Signature.getInstance(ec ? "SHA256withECDSA" : "SHA256withRSA");
                signer.initSign(pair.getPrivate());
                signer.update(body.getEncoded());
                ASN1EncodableVector certificate = new ASN1EncodableVector();
                certificate.add(body);
                certificate.add(signedWith);
                certificate.add(new DERBitString(signer.sign()));
                Certificate self = CertificateFactory.getInstance("X.509").generateCertificate(
                        new ByteArrayInputStream(new DERSequence(certificate).getEncoded()));
                Store.call(keys -> {
                    keys.setKeyEntry(spec.getKeystoreAlias(), pair.getPrivate(), PASSWORD, new Certificate[] {self});
                    save(keys);
                    return null;
                });
                return pair;
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class Ec extends Pairs {
        public Ec() {
            super("EC");
        }
    }

    public static final class Rsa extends Pairs {
        public Rsa() {
            super("RSA");
        }
    }
}
