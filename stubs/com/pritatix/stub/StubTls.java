/*
 * TLS side of the backend stand-in: the SDK reaches the help server only over https (it rewrites
 * the configured helpUrl to https), so the stand-in also listens with TLS on the port after its
 * own. The key pair is made on first use with the JDK's keytool (a self-signed certificate for
 * 127.0.0.1); in the JVM that runs the stand-in the certificate becomes the trusted one
 * (javax.net.ssl.trustStore), so the SDK's own HTTP client reaches it as it would the real server.
 */
package com.pritatix.stub;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.Executor;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

final class StubTls {

    private static final String PASSWORD = "stub-tls";
    private static SSLContext sContext;

    private StubTls() {
    }

    /**
     * Starts an https server on 127.0.0.1:port with the given handler; null (logged) when no key
     * could be made, e.g. without a JDK's keytool.
     */
    static HttpsServer start(int port, HttpHandler handler, Executor executor) {
        try {
            HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(context()));
            server.createContext("/", handler);
            server.setExecutor(executor);
            server.start();
            BackendStub.log("listening on https://127.0.0.1:" + port);
            return server;
        } catch (Exception e) {
            BackendStub.log("no https side: " + e);
            return null;
        }
    }

    private static synchronized SSLContext context() throws Exception {
        if (sContext != null) {
            return sContext;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "pritatix-stub-tls");
        File keys = new File(dir, "stub-key.p12");
        File trust = new File(dir, "stub-trust.p12");
        if (!keys.isFile() || !trust.isFile()) {
            makeKeys(dir, keys, trust);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        sContext = context;
        return context;
    }

    /** keytool makes the key pair; its certificate is stored again as the only trusted entry */
    private static void makeKeys(File dir, File keys, File trust) throws Exception {
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("cannot make " + dir);
        }
        File tmp = new File(dir, "stub-key-" + System.nanoTime() + ".p12");
        Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool",
                "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12", "-keystore", tmp.getPath(),
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        p.getInputStream().transferTo(OutputStream.nullOutputStream());
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(tmp)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("stub", keyStore.getCertificate("stub"));
        File trustTmp = new File(dir, "stub-trust-" + System.nanoTime() + ".p12");
        try (OutputStream out = new FileOutputStream(trustTmp)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        if (!tmp.renameTo(keys) || !trustTmp.renameTo(trust)) {
            throw new IllegalStateException("cannot store the keys in " + dir);
        }
    }
}
