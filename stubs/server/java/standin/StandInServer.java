// Stand-in for the SmartSuite web services at api.example, docs.example and mailer.example,
// which cannot be had here: a plain HTTP server on 127.0.0.1:80, and over TLS on 443 (the only
// way it takes sign-ins and enquiries), working on the data files in
// stubs/server/data. Sign-in is a plain stand-in: accounts, their privileges and a Login cookie.
package standin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class StandInServer {
    /** Where the data files are; the build runs from the project folder. */
    static final Path DATA = Paths.get(System.getProperty("standin.data", "stubs/server/data"));

    private static final Map<String, String[]> sessions = new ConcurrentHashMap<>();

    /**
     * Starts the server once for the whole JVM, whichever class loader asks.
     */
    public static synchronized void start() throws IOException {
        if (System.getProperty("standin.running") != null) {
            return;
        }
        Http.serve(80, StandInServer::route);
        try {
            Http.serveTls(443, StandInServer::route);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        System.setProperty("standin.running", "true");
    }

    /** Forgets every change and session, so a test starts from the data files. */
    public static void reset() {
        sessions.clear();
        outbox.clear();
        Tables.reset();
    }

    static Http.Response route(Http.Request request) throws Exception {
        String path = request.path;
        // Credentials and enquiries are taken over TLS only.
        if ((path.endsWith("/AuthenticateService.svc/Authenticate") || path.endsWith("/linkgenerator/mail.php")) && !request.secure) {
            Http.Response response = new Http.Response();
            response.status = 403;
            return response.text("Use HTTPS");
        }
        if (path.endsWith("/AuthenticateService.svc/Authenticate")) {
            return authenticate(request);
        }
        if (path.contains("/SynchronizeService.svc/")) {
            return session(request) == null ? notAuthenticated() : synchronize(request);
        }
        if (path.endsWith("/linkgenerator/mail.php")) {
            return mail(request);
        }
        if (path.endsWith("/msds/report")) {
            return Documents.report(request);
        }
        if (session(request) == null) {
            return notAuthenticated();
        }
        if (path.endsWith("/MaterialService.svc/SearchMaterials")) {
            return Documents.searchMaterials(request);
        } else if (path.endsWith("/MaterialService.svc/GetMaterialVSDSFilterList")) {
            return Documents.filterList(request);
        } else if (path.endsWith("/DocumentService.svc/GetDocumentsByMaterialId")) {
            return Documents.documentList(request);
        } else if (path.endsWith("/DocumentService.svc/GetDocumentContent")) {
            return Documents.content(request);
        }
        Http.Response response = new Http.Response();
        response.status = 404;
        return response.text("Not found: " + path);
    }

    /**
     * Checks the posted UserCredential against accounts.txt. Error codes: -20300 unknown domain or
     * user, 3 wrong password, 0 signed in (with a Login cookie valid for a day). The app keeps Name
     * as the user name it fills in next time.
     */
    static Http.Response authenticate(Http.Request request) throws IOException {
        Document credential = parse(new ByteArrayInputStream(request.body));
        String domain = text(credential, "Domain");
        String user = text(credential, "UserName");
        String password = text(credential, "Password");
        String[] account = null;
        for (String line : Files.readAllLines(DATA.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|");
            if (!line.startsWith("#") && f.length == 7 && f[0].equalsIgnoreCase(domain) && f[1].equalsIgnoreCase(user)) {
                account = f;
            }
        }
        Http.Response response = new Http.Response();
        StringBuilder xml = new StringBuilder("<AuthenticateResponse>");
        if (account == null) {
            xml.append("<ErrorCode>-20300</ErrorCode><ErrorMessage>No such user</ErrorMessage>");
        } else if (!account[2].equals(password)) {
            xml.append("<ErrorCode>3</ErrorCode><ErrorMessage>Incorrect password</ErrorMessage>");
        } else {
            String token = UUID.randomUUID().toString();
            sessions.put(token, account);
            ZonedDateTime expires = ZonedDateTime.now(ZoneOffset.UTC).plusDays(1);
            response.cookies.add("Login=" + token + "; Expires="
                    + DateTimeFormatter.ofPattern("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US).format(expires) + "; Path=/");
            xml.append("<ErrorCode>0</ErrorCode><Domain>").append(account[0]).append("</Domain><DomainId>")
                    .append(account[3]).append("</DomainId><Id>").append(account[4]).append("</Id><Name>")
                    .append(account[1]).append("</Name><UserName>").append(account[1]).append("</UserName><RoleId>")
                    .append(account[5]).append("</RoleId><SystemPrivileges>");
            for (String privilege : account[6].split(",")) {
                xml.append("<SystemPrivilege>").append(privilege).append("</SystemPrivilege>");
            }
            xml.append("</SystemPrivileges>");
        }
        return response.text(xml.append("</AuthenticateResponse>").toString());
    }

    private static final List<Map<String, String>> outbox = new CopyOnWriteArrayList<>();

    /** The messages the mailer has taken, oldest first. */
    public static List<Map<String, String>> outbox() {
        return outbox;
    }

    /**
     * Keeps the message in the outbox; refuses (ErrorCode 1) one without an e-mail address to send
     * to or to answer.
     */
    static Http.Response mail(Http.Request request) {
        String to = request.query.get("destemail");
        String from = request.query.get("fromemail");
        boolean valid = to != null && to.contains("@") && from != null && from.contains("@");
        if (valid) {
            outbox.add(new HashMap<>(request.query));
        }
        return new Http.Response().text("<MailResponse><ErrorCode>" + (valid ? 0 : 1) + "</ErrorCode></MailResponse>");
    }

    /** The account of the request's Login cookie, or null. */
    static String[] session(Http.Request request) {
        String cookie = request.headers.get("cookie");
        return cookie == null || !cookie.startsWith("Login=") ? null : sessions.get(cookie.substring(6).trim());
    }

    static Http.Response notAuthenticated() {
        return new Http.Response().text("User is not authenticated");
    }

    /**
     * CheckForUpdates/{version}, proto/GetData/{table}[/{version - 10000}], zip/Upload and
     * SetSynchronizationStatus/{section}/{version}.
     */
    static Http.Response synchronize(Http.Request request) throws IOException {
        String[] path = request.path.split("/SynchronizeService.svc/")[1].split("/");
        Http.Response response = new Http.Response();
        if (path[0].equals("CheckForUpdates")) {
            return response.text(result(Tables.version() > Long.parseLong(path[1])));
        } else if (path[0].equals("proto") && Tables.names().contains(path[2])) {
            long since = path.length > 3 ? Long.parseLong(path[3]) + 10000 : 0;
            response.type = "application/zip";
            response.body = Tables.export(path[2], since);
            return response;
        } else if (path[0].equals("zip")) {
            ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(request.body));
            int rows = 0;
            while (zip.getNextEntry() != null) {
                rows += Tables.apply(parse(zip));
            }
            return response.text(result(rows > 0));
        } else if (path[0].equals("SetSynchronizationStatus")) {
            return response.text(result(true));
        }
        response.status = 404;
        return response.text("Not found");
    }

    static String result(boolean value) {
        return "<ResultResponse><ErrorCode>0</ErrorCode><Result>" + value + "</Result></ResultResponse>";
    }

    static Document parse(InputStream in) throws IOException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    static String text(Document document, String name) {
        return text(document.getDocumentElement(), name);
    }

    static String text(Element element, String name) {
        return element.getElementsByTagName(name).getLength() == 0 ? null
                : element.getElementsByTagName(name).item(0).getTextContent();
    }
}
