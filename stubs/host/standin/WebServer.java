/*
 * Stand-in for the web service the app reads: the guide list XML, the quick start
 * guide PDFs it names, and the profile email check and registration. The app finds it through
 * the string resources xml_file_uri + xml_file_name, url_profile_check_email and
 * url_profile_register, which point at http://127.0.0.1:8480/.
 *
 *   GET /guides.xml                 the guide list (date 20240601, newer than the bundled asset
 *                                   src/main/assets/guides.xml, date 20240101: a newer WDS guide)
 *   GET /guides/<name>.pdf          a small real PDF (generated at start; page counts differ)
 *   GET /profile/check?email=E      "0" when E looks like an email address, "1" when not
 *   GET /profile/register?email=E   "Confirmation mail sent" the first time, "Already subscribed"
 *                                   for an address registered before (per server instance)
 *
 * Run on its own (no class path needed):
 *   java stubs/host/standin/WebServer.java [port]        (default port 8480; Ctrl-C stops it)
 * From tests or the start (test source root stubs/host):
 *   WebServer web = WebServer.start(8480); ... web.close();   // close() frees the port
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public final class WebServer implements AutoCloseable {

    public static final int DEFAULT_PORT = 8480;
    public static final String BASE = "http://127.0.0.1:";

    /** Answers of /profile/check. */
    public static final String CHECK_ACCEPTED = "0";
    public static final String CHECK_REFUSED = "1";
    /** Answers of /profile/register (the app looks for these as url_profile_confirm(_subscribed)). */
    public static final String REGISTER_CONFIRM = "Confirmation mail sent";
    public static final String REGISTER_SUBSCRIBED = "Already subscribed";
    public static final String REGISTER_INVALID = "Invalid address";

    /** Date of the served guide list; the bundled asset has BUNDLED_DATE. readXML parses it as int. */
    public static final int SERVED_DATE = 20240601;
    public static final int BUNDLED_DATE = 20240101;
    /** Equal to intro_description's version, so no app update is offered unless a test changes it. */
    public static final String APP_VERSION = "v1.0";

    /** Guide PDFs served under /guides/: name -> page count. The *_1 files are the bundled list's. */
    public static final Map<String, Integer> GUIDE_PAGES;
    static {
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("qsg_wds_fr_1.pdf", 2);
        m.put("qsg_wds_en_1.pdf", 2);
        m.put("qsg_wds_fr_2.pdf", 3);
        m.put("qsg_wds_en_2.pdf", 3);
        m.put("qsg_wc_fr_1.pdf", 4);
        m.put("qsg_wc_en_1.pdf", 4);
        m.put("qsg_wa_en_1.pdf", 1);
        GUIDE_PAGES = Collections.unmodifiableMap(m);
    }

    /** Served list: wds -> the *_2 guides (newer), wc and wa as in the bundled list. */
    static final String[][] SERVED_LIST = {
            {"wds", "fr", "qsg_wds_fr_2.pdf"}, {"wds", "en", "qsg_wds_en_2.pdf"},
            {"wc", "fr", "qsg_wc_fr_1.pdf"}, {"wc", "en", "qsg_wc_en_1.pdf"},
            {"wa", "en", "qsg_wa_en_1.pdf"},
    };

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s.]+(\\.[^@\\s.]+)+$");

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final Map<String, byte[]> pdfs = new LinkedHashMap<>();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private volatile String appVersion = APP_VERSION;
    private volatile long guideDelayMillis = 0;

    private WebServer(int port) throws IOException {
        for (Map.Entry<String, Integer> e : GUIDE_PAGES.entrySet()) {
            pdfs.put(e.getKey(), pdf(e.getKey(), e.getValue()));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 16);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "web-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        this.port = server.getAddress().getPort();
    }

    /** Starts the stand-in on 127.0.0.1:port (0 picks a free port; see port()). */
    public static WebServer start(int port) throws IOException {
        return new WebServer(port);
    }

    /** Stops at once and frees the port. */
    @Override
    public void close() {
        server.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return port;
    }

    /** The URL of a served guide, as the guide lists write it. */
    public static String guideUrl(int port, String name) {
        return BASE + port + "/guides/" + name;
    }

    /** Emails registered so far (lower case). */
    public Set<String> registered() {
        return registered;
    }

    /** Every request seen, as "path?rawQuery" or "path". */
    public List<String> requests() {
        return requests;
    }

    /** The app version the served list announces (default APP_VERSION); a newer one offers the app update. */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Delay before a guide's body is sent (after its headers), e.g. to press Cancel in time. */
    public void setGuideDelayMillis(long millis) {
        this.guideDelayMillis = millis;
    }

    /** The served PDF bytes of a guide, or null. */
    public byte[] guide(String name) {
        return pdfs.get(name);
    }

    /** The served guide list XML. */
    public String guideListXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<swa date=\"").append(SERVED_DATE).append("\" app_version=\"").append(appVersion).append("\">\n");
        String open = null;
        for (String[] d : SERVED_LIST) {
            if (!d[0].equals(open)) {
                if (open != null) sb.append("  </").append(open).append(">\n");
                open = d[0];
                sb.append("  <").append(open).append(">\n");
            }
            sb.append("    <document language=\"").append(d[1])
                    .append("\" url=\"").append(guideUrl(port, d[2]))
                    .append("\" size=\"").append(sizeText(pdfs.get(d[2]).length)).append("\"/>\n");
        }
        if (open != null) sb.append("  </").append(open).append(">\n");
        sb.append("</swa>\n");
        return sb.toString();
    }

    /** Size as shown in the download dialog's title, e.g. "1.4 KB". */
    public static String sizeText(int bytes) {
        return String.format(Locale.ROOT, "%.1f KB", bytes / 1024.0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            requests.add(query == null ? path : path + "?" + query);
            if (!"GET".equals(ex.getRequestMethod())) {
                send(ex, 405, "text/plain; charset=utf-8", "GET only".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/guides.xml")) {
                send(ex, 200, "text/xml; charset=utf-8", guideListXml().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/guides/") && pdfs.containsKey(path.substring(8))) {
                sendGuide(ex, pdfs.get(path.substring(8)));
            } else if (path.equals("/profile/check")) {
                String email = param(query, "email");
                text(ex, isEmail(email) ? CHECK_ACCEPTED : CHECK_REFUSED);
            } else if (path.equals("/profile/register")) {
                String email = param(query, "email");
                if (!isEmail(email)) {
                    text(ex, REGISTER_INVALID);
                } else if (registered.add(email.trim().toLowerCase(Locale.ROOT))) {
                    text(ex, REGISTER_CONFIRM);
                } else {
                    text(ex, REGISTER_SUBSCRIBED);
                }
            } else {
                send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private void sendGuide(HttpExchange ex, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/pdf");
        ex.sendResponseHeaders(200, body.length); // Content-Length
        OutputStream os = ex.getResponseBody();
        long delay = guideDelayMillis;
        if (delay > 0) {
            os.flush();
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                return; // server closing
            }
        }
        os.write(body);
        os.flush();
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        // A bare body without a newline: the app's check parses it with Integer.parseInt.
        send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    private static String param(String rawQuery, String name) {
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    /**
     * A small valid PDF (1.4, Helvetica text, one line per page, exact xref) with the given page
     * count. Deterministic, so the bundled asset can name the sizes.
     */
    public static byte[] pdf(String title, int pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            String text = "BT /F1 24 Tf 72 760 Td (Quick start guide " + title.replaceAll("\\.pdf$|[()\\\\]", "")
                    + ") Tj 0 -36 Td (Page " + (i + 1) + " of " + pages + ") Tj ET\n";
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int xref = out.size();
        StringBuilder sb = new StringBuilder();
        sb.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) {
            sb.append(String.format(Locale.ROOT, "%010d 00000 n \n", off));
        }
        sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, sb.toString());
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        out.write(b, 0, b.length);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        WebServer web = start(port);
        Runtime.getRuntime().addShutdownHook(new Thread(web::close));
        System.out.println("Web stand-in on " + BASE + web.port() + "/ (guides.xml, guides/*.pdf, profile/check, profile/register)");
        Thread.currentThread().join();
    }
}
