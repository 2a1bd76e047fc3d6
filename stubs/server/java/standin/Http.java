// Stand-in for the SmartSuite web services: the HTTP part, a plain HTTP/1.1 server on a socket,
// one request a connection. It takes request lines as clients send them, unencoded query
// characters included, which the JDK's own server refuses.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class Http {
    static class Request {
        String method;
        String host;
        /** Whether it came over TLS. */
        boolean secure;
        String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();
        byte[] body;
    }

    static class Response {
        int status = 200;
        String type = "application/xml; charset=utf-8";
        byte[] body = new byte[0];
        final List<String> cookies = new ArrayList<>();

        Response text(String text) {
            body = text.getBytes(StandardCharsets.UTF_8);
            return this;
        }
    }

    interface Handler {
        Response handle(Request request) throws Exception;
    }

    static void serve(int port, Handler handler) throws IOException {
        serve(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), handler);
    }

    /** The same over TLS, with the key of the keystore that the standin.keystore property names. */
    static void serveTls(int port, Handler handler) throws IOException, GeneralSecurityException {
        char[] password = "standin".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("standin.keystore")))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        serve(tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1")), handler);
    }

    private static void serve(ServerSocket server, Handler handler) {
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stand-in");
            thread.setDaemon(true);
            return thread;
        });
        workers.execute(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    workers.execute(() -> answer(socket, handler));
                } catch (IOException e) {
                    return;
                }
            }
        });
    }

    private static void answer(Socket socket, Handler handler) {
        try (Socket s = socket; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            Request request = new Request();
            request.secure = s instanceof SSLSocket;
            String[] line = readLine(in).split(" ");
            request.method = line[0];
            String target = line[1];
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                int colon = header.indexOf(':');
                request.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
            }
            request.host = request.headers.getOrDefault("host", "").split(":")[0];
            int mark = target.indexOf('?');
            request.path = mark < 0 ? target : target.substring(0, mark);
            if (mark >= 0) {
                for (String pair : target.substring(mark + 1).split("&")) {
                    int equals = pair.indexOf('=');
                    if (equals > 0) {
                        request.query.put(pair.substring(0, equals), decode(pair.substring(equals + 1)));
                    }
                }
            }
            // A client that asks first is told to send its body, as HTTP/1.1 servers do.
            if ("100-continue".equalsIgnoreCase(request.headers.get("expect"))) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            // The body is read only by Content-Length, and a request without that header gets an
            // empty body; a chunked body, which HTTP/1.1 servers must accept, is not decoded here.
            int length = Integer.parseInt(request.headers.getOrDefault("content-length", "0"));
            request.body = in.readNBytes(length);
            Response response;
            try {
                response = handler.handle(request);
            } catch (Exception e) {
                response = new Response().text("Server error: " + e);
                response.status = 500;
            }
            // Every status goes out with the reason phrase OK, 403, 404 and 500 included, where
            // HTTP servers send the phrase that matches the code.
            StringBuilder head = new StringBuilder("HTTP/1.1 ").append(response.status).append(" OK\r\n")
                    .append("Content-Type: ").append(response.type).append("\r\n")
                    .append("Content-Length: ").append(response.body.length).append("\r\nConnection: close\r\n");
            for (String cookie : response.cookies) {
                head.append("Set-Cookie: ").append(cookie).append("\r\n");
            }
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(response.body);
        } catch (IOException | RuntimeException e) {
            // the client went away
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return value;
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b == -1) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
