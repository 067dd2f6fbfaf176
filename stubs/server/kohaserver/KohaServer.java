/*
 * Stand-in for the app's server (the PHP scripts on each college's host and on the central host),
 * which can't be had here. Every reply is computed from the records in stubs/server/data.txt,
 * kept in memory while it runs. Colleges whose url in the data is a path are served at
 * http://127.0.0.1:PORT/path; the central scripts answer under /kohaopac/, which the app's fixed
 * central host reaches through the JVM's http.proxyHost/http.proxyPort.
 *
 * Run on its own: java stubs/server/kohaserver/KohaServer.java [port] [data file]
 */
package kohaserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class KohaServer {
    // The seventeen fields adddetails.php and updateDetails.php take, as Library posts them.
    static final String[] LIBRARY_FIELDS = {"libN", "libD", "libE", "libP", "libPass", "instN", "instA", "instE", "instP",
            "libraryN", "libraryD", "libraryE", "libraryP", "libraryC", "libraryU", "no_of_patron", "koha_version"};
    static final int LOAN_DAYS = 14;

    final List<Map<String, String>> records = new ArrayList<>();
    final Random random = new Random();
    HttpServer http;
    String base;

    /** Loads the data file; loan dates in it are day offsets from today. */
    public KohaServer(Path data) throws IOException {
        LocalDate today = LocalDate.now();
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.split("\\|");
            Map<String, String> record = new LinkedHashMap<>();
            record.put("type", parts[0]);
            for (int i = 1; i < parts.length; i++) {
                String[] kv = parts[i].split("=", 2);
                record.put(kv[0], kv[1]);
            }
            if (parts[0].equals("loan")) {
                record.put("issued", today.plusDays(Long.parseLong(record.get("issued"))).toString());
                record.put("due", today.plusDays(Long.parseLong(record.get("due"))).toString());
            }
            records.add(record);
        }
    }

    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort();
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        KohaServer server = new KohaServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/data.txt"));
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Serving on 127.0.0.1:" + port + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }

    synchronized void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = new LinkedHashMap<>();
        parse(uri.getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = uri.getPath();
        String reply = null;
        if (path.startsWith("/kohaopac/")) {
            reply = central(path.substring("/kohaopac/".length()), params);
        } else {
            for (Map<String, String> library : all("library", null, null)) {
                String prefix = URI.create(url(library)).getPath();
                if (path.startsWith(prefix)) {
                    reply = college(library, path.substring(prefix.length()), params);
                    break;
                }
            }
        }
        byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    String central(String script, Map<String, String> p) {
        switch (script) {
            case "colleges.php": {
                List<String> colleges = new ArrayList<>();
                for (Map<String, String> l : all("library", null, null)) {
                    colleges.add(String.join("@@", l.get("libraryC"), l.get("instN"), l.get("libraryD"), url(l), l.get("libraryP"),
                            l.get("libraryE"), l.get("libraryN"), l.get("instA"), l.get("libN"), l.get("libD")));
                }
                return String.join("@@@", colleges);
            }
            case "librarianLogin.php": {
                Map<String, String> l = first("library", "libE", p.get("email"));
                if (l == null) {
                    return "null";
                }
                if (!l.get("libPass").equals(p.get("password"))) {
                    return "Wrong Password";
                }
                return String.join("@@", l.get("libN"), l.get("libD"), l.get("libP"), l.get("libE"), l.get("libPass"))
                        + "@@@" + String.join("@@", l.get("instN"), l.get("instA"), l.get("instE"), l.get("instP"))
                        + "@@@" + String.join("@@", l.get("libraryN"), l.get("libraryD"), l.get("libraryE"), l.get("libraryP"),
                        l.get("libraryC"), l.get("no_of_patron"), l.get("koha_version"), url(l));
            }
            case "kohaforgotPass.php": {
                Map<String, String> l = first("library", "libraryC", p.get("code"));
                return l == null ? "empty" : url(l);
            }
            case "checkavailability.php":
                return first("library", "libraryC", p.get("code")) == null ? "Available" : "Not available";
            case "adddetails.php":
            case "updateDetails.php": {
                Map<String, String> l = first("library", "libraryC", p.get("libraryC"));
                if (script.equals("adddetails.php") ? l != null : l == null) {
                    return "error";
                }
                if (l == null) {
                    l = new LinkedHashMap<>();
                    l.put("type", "library");
                    l.put("renew", "yes");
                    records.add(l);
                }
                for (String field : LIBRARY_FIELDS) {
                    l.put(field, p.getOrDefault(field, ""));
                }
                return "success";
            }
            default:
                return null;
        }
    }

    String college(Map<String, String> library, String script, Map<String, String> p) {
        LocalDate today = LocalDate.now();
        switch (script) {
            case "login.php": {
                Map<String, String> m = member(library, p.get("cardnumber"));
                if (m != null && m.get("password").equals(p.get("password"))) {
                    return String.join("@@", m.get("name"), m.get("email"), m.get("bnum"), m.get("usn"), m.get("expire"));
                }
                return "Invalid Cardnumber or Password";
            }
            case "koha_getEmail.php": {
                if (!p.containsKey("cardnumber")) {
                    return "empty";
                }
                Map<String, String> m = member(library, p.get("cardnumber"));
                if (m == null) {
                    return "invalid";
                }
                m.put("otp", String.valueOf(100000 + random.nextInt(900000)));
                return m.get("card") + ";" + m.get("email") + ";" + m.get("otp");
            }
            case "koha_changePassword.php": {
                if (!p.containsKey("cardnumber") || !p.containsKey("password")) {
                    return "empty";
                }
                Map<String, String> m = member(library, p.get("cardnumber"));
                if (m == null) {
                    return "error";
                }
                m.put("password", p.get("password"));
                return "Updated";
            }
            case "renewsetting.php":
                return library.get("renew");
            case "finalcurrent_books.php": {
                List<String> books = new ArrayList<>();
                for (Map<String, String> b : all("loan", "bnum", p.get("bnum"))) {
                    LocalDate due = LocalDate.parse(b.get("due"));
                    books.add(String.join("@@", b.get("title"), b.get("author"), b.get("isbn"), b.get("barcode"), b.get("due"),
                            b.get("issued"), b.get("itemnumber"), String.valueOf(ChronoUnit.DAYS.between(today, due)),
                            renewalsLeft(b) > 0 ? "YES (" + renewalsLeft(b) + " left)" : "NO"));
                }
                return String.join("@@", books);
            }
            case "renewbook.php": {
                Map<String, String> b = first("loan", "itemnumber", p.get("itemnumber"));
                if (b == null || renewalsLeft(b) <= 0) {
                    return "Renewal not allowed";
                }
                LocalDate due = LocalDate.parse(b.get("due"));
                b.put("due", (due.isBefore(today) ? today : due).plusDays(LOAN_DAYS).toString());
                b.put("renewals", String.valueOf(Integer.parseInt(b.get("renewals")) + 1));
                return "Renewed until " + b.get("due") + "$$$";
            }
            case "fine.php": {
                if (p.getOrDefault("bnum", "").isEmpty()) {
                    return "empty";
                }
                List<String> parts = new ArrayList<>();
                double total = 0;
                for (Map<String, String> f : all("fine", "bnum", p.get("bnum"))) {
                    parts.add(String.join("@", f.get("date"), f.get("amount"), f.get("description")));
                    total += Double.parseDouble(f.get("amount"));
                }
                return parts.isEmpty() ? "" : String.join("@", parts) + "@" + String.format(Locale.ROOT, "%.2f", total);
            }
            case "propic.php": {
                Map<String, String> m = first("member", "bnum", p.get("id"));
                return m == null ? "" : m.get("photo");
            }
            default:
                return null;
        }
    }

    /** The college's member with that card, or null. */
    Map<String, String> member(Map<String, String> library, String card) {
        for (Map<String, String> m : all("member", "college", library.get("libraryC"))) {
            if (m.get("card").equals(card)) {
                return m;
            }
        }
        return null;
    }

    static int renewalsLeft(Map<String, String> loan) {
        return Integer.parseInt(loan.get("maxrenewals")) - Integer.parseInt(loan.get("renewals"));
    }

    /** A library's url; one given as a path in the data is on this server. */
    String url(Map<String, String> library) {
        String url = library.get("libraryU");
        return url.startsWith("/") ? base + url : url;
    }

    List<Map<String, String>> all(String type, String key, String value) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : records) {
            if (r.get("type").equals(type) && (key == null || r.get(key).equals(value))) {
                found.add(r);
            }
        }
        return found;
    }

    Map<String, String> first(String type, String key, String value) {
        List<Map<String, String>> found = all(type, key, value);
        return found.isEmpty() ? null : found.get(0);
    }

    static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            into.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }
}
