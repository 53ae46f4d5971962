/*
 * Stand-in for a pass issuer's web service (the pass web-service protocol that PassWebService calls), for the
 * start and the tests, on 127.0.0.1 only. HTTPS with a self-signed certificate made at start (the app accepts
 * only https web service URLs); the certificate goes into <dir>/truststore.p12 (password "changeit") for the
 * client to trust. It serves the files <dir>/<passTypeId>_<serialNumber>.pkpass; a file's modification time is
 * its update tag, so replacing a file updates that pass.
 *   POST/DELETE v1/devices/{device}/registrations/{passTypeId}/{serial}   register / unregister (201 / 200)
 *   GET  v1/devices/{device}/registrations/{passTypeId}?passesUpdatedSince=tag   changed serials (204 if none)
 *   GET  v1/passes/{passTypeId}/{serial}   the pass (401 without "Authorization: ApplePass <token>")
 * Start: java -cp <classpath> eu.norvitix.wallet.stubs.PassWebServer <dir> [port]
 */
package eu.norvitix.wallet.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PassWebServer {
    private static final char[] PASSWORD = "changeit".toCharArray();

    public final File dir;
    /** Every request as "METHOD path", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpsServer server;

    public PassWebServer(File dir, int port) throws Exception {
        this.dir = dir;
        dir.mkdirs();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=127.0.0.1");
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                name, BigInteger.valueOf(System.currentTimeMillis()), new Date(System.currentTimeMillis() - 86_400_000L),
                new Date(System.currentTimeMillis() + 86_400_000L * 365), name, keys.getPublic())
                .addExtension(Extension.subjectAlternativeName, false,
                        new GeneralNames(new GeneralName(GeneralName.iPAddress, "127.0.0.1")))
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(null, null);
        keyStore.setKeyEntry("server", keys.getPrivate(), PASSWORD, new X509Certificate[]{certificate});
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("pass-web-server", certificate);
        try (OutputStream out = new FileOutputStream(new File(dir, "truststore.p12"))) {
            trustStore.store(out, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The web service URL to put in a pass. */
    public String url() {
        return "https://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        requests.add(method + " " + path);
        String[] parts = path.replaceAll("^/+", "").split("/");
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 404;
        byte[] body = new byte[0];
        // The protocol's log endpoint, POST v1/log, has two path parts, so it falls through to 404
        // here.
        if (parts.length == 6 && parts[1].equals("devices") && parts[3].equals("registrations")) {
            // Any token after the scheme is accepted and no registration is recorded, so POST
            // always answers 201, where the protocol answers 200 for a device already registered.
            status = auth == null || !auth.startsWith("ApplePass ") ? 401 : method.equals("POST") ? 201 : 200;
        } else if (parts.length == 5 && parts[1].equals("devices") && method.equals("GET")) {
            String query = exchange.getRequestURI().getQuery();
            long since = query != null && query.matches("passesUpdatedSince=\\d+") ? Long.parseLong(query.substring(19)) : 0;
            long last = since;
            StringBuilder serials = new StringBuilder();
            // Lists every pass file of the type for any device, registered or not, where the
            // protocol answers only with that device's registered passes.
            File[] files = dir.listFiles((d, n) -> n.startsWith(parts[4] + "_") && n.endsWith(".pkpass"));
            for (File file : files == null ? new File[0] : files) {
                if (file.lastModified() <= since) continue;
                String name = file.getName();
                serials.append(serials.length() == 0 ? "\"" : ",\"")
                        .append(name, parts[4].length() + 1, name.length() - 7).append('"');
                last = Math.max(last, file.lastModified());
            }
            status = serials.length() == 0 ? 204 : 200;
            body = ("{\"lastUpdated\":\"" + last + "\",\"serialNumbers\":[" + serials + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (parts.length == 4 && parts[1].equals("passes") && method.equals("GET")) {
            File file = new File(dir, parts[2] + "_" + parts[3] + ".pkpass");
            // The token is never compared with the pass's own, and If-Modified-Since is ignored,
            // so this never answers 304 as the protocol allows.
            status = auth == null || !auth.startsWith("ApplePass ") ? 401 : file.isFile() ? 200 : 404;
            if (status == 200) {
                body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().add("Content-Type", "application/vnd.apple.pkpass");
            }
        }
        if (status == 204) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
            if (body.length > 0) exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/pass-server");
        PassWebServer server = new PassWebServer(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8443);
        System.out.println("pass web service at " + server.url() + ", passes from " + dir.getAbsolutePath()
                + ", certificate in " + new File(dir, "truststore.p12").getAbsolutePath());
    }
}
