/*
 * Stands in for the publisher of the remote recommended-settings catalog (its signing step): with
 * the stand-in's EC P-256 key, which the build makes with keytool (alias "catalog"), it signs a
 * catalog and puts it with its signed manifest where the stand-in web host serves them, or writes
 * the key's public half (X.509) that the build packs as the app's asset
 * recommended-settings/public-key.der.
 *   java SignCatalog.java KEYSTORE PASSWORD public-key OUT
 *   java SignCatalog.java KEYSTORE PASSWORD CATALOG ROOT
 * The second form writes ROOT/raw.githubusercontent.com/example-owner/example-repo/main/
 * recommended-settings/manifest-v1.json and catalog-v1.json.
 */

import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;
import java.util.HexFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SignCatalog {
    static final String FOLDER = "raw.githubusercontent.com/example-owner/example-repo/main/recommended-settings/";
    static final String KEY_ID = "x360-settings-p256-2026-01";

    public static void main(String[] args) throws Exception {
        if (args.length != 4) {
            System.err.println("usage: java SignCatalog.java KEYSTORE PASSWORD (public-key OUT | CATALOG ROOT)");
            System.exit(2);
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream input = new FileInputStream(args[0])) {
            store.load(input, args[1].toCharArray());
        }
        if (args[2].equals("public-key")) {
            Path out = Path.of(args[3]);
            Files.createDirectories(out.toAbsolutePath().getParent());
            Files.write(out, store.getCertificate("catalog").getPublicKey().getEncoded());
            return;
        }
        byte[] catalog = Files.readAllBytes(Path.of(args[2]));
        Matcher revision = Pattern.compile("\"revision\"\\s*:\\s*(\\d+)").matcher(new String(catalog, StandardCharsets.UTF_8));
        if (!revision.find())
            throw new IllegalArgumentException("the catalog has no revision");
        String[][] fields = {
            {"schemaVersion", "1"},
            {"revision", revision.group(1)},
            {"catalogUrl", "https://" + FOLDER + "catalog-v1.json"},
            {"catalogSha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(catalog))},
            {"catalogSize", Integer.toString(catalog.length)},
            {"keyId", KEY_ID},
        };
        // The signed text is the app's: a header line, then each field as key=value in this order.
        StringBuilder signed = new StringBuilder("x360-mobile-recommended-settings\n");
        StringBuilder manifest = new StringBuilder("{");
        for (String[] field : fields) {
            signed.append(field[0]).append('=').append(field[1]).append('\n');
            boolean number = field[1].matches("\\d+");
            manifest.append('"').append(field[0]).append("\":").append(number ? field[1] : '"' + field[1] + '"').append(',');
        }
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign((PrivateKey) store.getKey("catalog", args[1].toCharArray()));
        signature.update(signed.toString().getBytes(StandardCharsets.UTF_8));
        manifest.append("\"signature\":\"").append(Base64.getEncoder().encodeToString(signature.sign())).append("\"}");
        Path folder = Path.of(args[3], FOLDER);
        Files.createDirectories(folder);
        Files.write(folder.resolve("catalog-v1.json"), catalog);
        Files.write(folder.resolve("manifest-v1.json"), manifest.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println("signed " + folder.resolve("manifest-v1.json"));
    }
}
