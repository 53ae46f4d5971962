/*
 * Produces signed pass archives for tests. The constructor makes an RSA key pair and a self-signed
 * X.509 certificate, passJson supplies a store-card pass.json, manifest hashes the entries, sign
 * makes a detached CMS signature and zip writes the entries to a file. build chains these in the
 * required order: pass.json first, then manifest.json over it, then the signature over the
 * manifest bytes. keys and certificate are public, so a test can sign with another key or inspect
 * the issuer.
 */
package eu.norvitix.wallet;

import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Builds signed .pkpass files for tests: a self-signed issuer certificate whose UID is the pass type id. */
public final class PkPassFixture {
    public static final String PASS_TYPE_ID = "pass.eu.norvitix.test";
    /**
     * Milliseconds in one day, used for the default validity window.
     */
    private static final long DAY = 86_400_000L;

    public final KeyPair keys;
    public final X509Certificate certificate;

    /**
     * Subject and issuer are the same name, which makes the certificate self-signed, and its
     * serial number is always 1. uid goes into both the UID and CN attributes, so a test can give
     * the certificate a pass type id that differs from the one in pass.json.
     */
    public PkPassFixture(String uid, long validFrom, long validTo) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // Every fixture gets its own key pair, so two fixtures are two distinct issuers.
        keys = generator.generateKeyPair();
        X500NameBuilder name = new X500NameBuilder(BCStyle.INSTANCE)
                .addRDN(BCStyle.UID, uid).addRDN(BCStyle.CN, "Pass Type ID: " + uid).addRDN(BCStyle.O, "Test issuer");
        certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name.build(), BigInteger.ONE, new Date(validFrom), new Date(validTo), name.build(), keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
    }

    public PkPassFixture() throws Exception {
        // The default certificate uses PASS_TYPE_ID and is valid from one day ago until 365 days
        // ahead; the clock is read separately for each bound.
        this(PASS_TYPE_ID, System.currentTimeMillis() - DAY, System.currentTimeMillis() + 365 * DAY);
    }

    /** A store card with a primary field, a back field with a link, a QR barcode and a location. */
    public static String passJson(String serial, String webServiceUrl) {
        // The JSON is built by concatenation with no escaping, so serial and webServiceUrl must
        // not contain quotes or backslashes. A null webServiceUrl leaves out both webServiceURL
        // and authenticationToken, and a non-null one adds both. The barcode message is CODE-
        // followed by the serial, so serial 7 gives CODE-7.
        return "{\"formatVersion\":1,\"passTypeIdentifier\":\"" + PASS_TYPE_ID + "\",\"serialNumber\":\"" + serial + "\","
                + "\"teamIdentifier\":\"TEAM123\",\"organizationName\":\"Test Shop\",\"description\":\"Loyalty card\","
                + (webServiceUrl == null ? "" : "\"webServiceURL\":\"" + webServiceUrl + "\",\"authenticationToken\":\"0123456789abcdef0123\",")
                + "\"backgroundColor\":\"rgb(10,20,30)\",\"foregroundColor\":\"rgb(255,255,255)\","
                + "\"barcode\":{\"format\":\"PKBarcodeFormatQR\",\"message\":\"CODE-" + serial + "\",\"messageEncoding\":\"iso-8859-1\"},"
                + "\"locations\":[{\"latitude\":50.08,\"longitude\":14.42,\"relevantText\":\"Shop nearby\"}],"
                + "\"storeCard\":{\"primaryFields\":[{\"key\":\"points\",\"label\":\"Points\",\"value\":\"120\"}],"
                + "\"backFields\":[{\"key\":\"web\",\"label\":\"Web\",\"value\":\"https://example.org\"}]}}";
    }

    /** manifest.json for the given files: name to lower-case SHA-1. */
    public static byte[] manifest(Map<String, byte[]> files) throws Exception {
        StringBuilder json = new StringBuilder("{");
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            // A comma goes before every entry except the first: the length is exactly 1 only while
            // just the opening brace has been written.
            if (json.length() > 1) json.append(',');
            StringBuilder hex = new StringBuilder();
            // Each digest byte becomes two lower-case hex digits, and a negative byte is formatted
            // unsigned, so -1 gives ff; a fresh SHA-1 digest is made for each file.
            for (byte b : MessageDigest.getInstance("SHA-1").digest(file.getValue())) hex.append(String.format("%02x", b));
            // File names are written unescaped, in the map's iteration order.
            json.append('"').append(file.getKey()).append("\":\"").append(hex).append('"');
        }
        return json.append('}').toString().getBytes(StandardCharsets.UTF_8);
    }

    /** A detached CMS signature of {@code content} with this certificate, made with {@code key}. */
    public byte[] sign(byte[] content, PrivateKey key) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        // The signer always names this fixture's certificate, whatever key is passed, so a key
        // other than keys.getPrivate() gives a signature that does not match its certificate.
        generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(key), certificate));
        // The certificate is embedded in the CMS structure, so a verifier can find the signer's
        // certificate inside the signature itself.
        generator.addCertificates(new JcaCertStore(Collections.singletonList(certificate)));
        // false leaves the content out, making the signature detached, so a verifier must supply
        // the manifest bytes on its own.
        return generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
    }

    /** A valid pass file holding {@code passJson}: manifest of its files, signed with this issuer's key. */
    public File build(File out, String passJson) throws Exception {
        // LinkedHashMap keeps insertion order, so the archive holds pass.json, manifest.json and
        // signature in that order. The manifest is computed before it is added, so it covers only
        // pass.json.
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put("pass.json", passJson.getBytes(StandardCharsets.UTF_8));
        byte[] manifest = manifest(files);
        files.put("manifest.json", manifest);
        files.put("signature", sign(manifest, keys.getPrivate()));
        return zip(out, files);
    }

    public static File zip(File out, Map<String, byte[]> entries) throws Exception {
        // Missing parent folders are created first; a bare file name with no parent throws a
        // NullPointerException here.
        out.getParentFile().mkdirs();
        // try-with-resources closes the stream, and closing writes the zip's central directory;
        // without it the file is not a readable archive.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
        }
        return out;
    }
}
