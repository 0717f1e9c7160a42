/*
 * Stand-in server for the servers the program talks to and that cannot be had here: the MiTV
 * server (channel list, streams, programme guide, subscriptions), its phone-number service (a
 * sign-in service: plain stand-in), the update server and the logo host. It listens on 127.0.0.1
 * and routes by path whatever host a request names, so the JVM's http proxy setting sends the
 * program's fixed addresses here. Its answers are computed from the request and from
 * channels.properties beside it. Billing is a plain stand-in that answers unpaid; only test code
 * hands in a Billing that pays.
 *
 * Usage: StubServer <port> [msisdn] [newest version]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class StubServer implements HttpHandler {

    /** Takes the payment for a subscription; the stand-in's own billing never pays. */
    public interface Billing {
        boolean charge(String msisdn, String subscriptionId);
    }

    public static final Billing UNPAID = (msisdn, subscriptionId) -> false;

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String ERROR_201 = "Sorry, we could not subscribe you to this service.Please try again.";
    private static final String ERROR_206 = "Unknown program (in programDetails request) (NO_CONTENT)";

    private final HttpServer server;
    private final String base;
    private final String msisdn;
    private final String newestVersion;
    private final Billing billing;
    private final Properties data = new Properties();
    private final List<String> channels = new ArrayList<>();
    /** Subscriptions held, by msisdn. */
    private final Map<String, Set<String>> held = new HashMap<>();
    /** Channel ids whose logo requests fail. */
    public final Set<String> failingLogos = Collections.synchronizedSet(new HashSet<>());
    /** Paths requested, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    public StubServer(int port, String msisdn, String newestVersion, Billing billing) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("channels.properties")) {
            data.load(new java.io.InputStreamReader(in, StandardCharsets.UTF_8));
        }
        for (String id : data.getProperty("channels").split(",")) {
            channels.add(id.trim());
        }
        this.msisdn = msisdn;
        this.newestVersion = newestVersion;
        this.billing = billing;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = new StubServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "6590000001",
                args.length > 2 ? args[2] : "1.1.0", UNPAID);
        System.out.println("Stand-in server on " + s.base);
    }

    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        String uid = ex.getRequestHeaders().getFirst("UID");
        requests.add(path);
        System.out.println("Stand-in server: " + ex.getRequestMethod() + " " + ex.getRequestURI());
        try {
            if (path.endsWith("/getmsisdn.php")) {
                send(ex, 200, "text/html", "<html><body><p>msisdn=" + msisdn + "</p></body></html>");
            } else if (path.endsWith("/channelList.do")) {
                send(ex, 200, "text/xml", channelList(uid));
            } else if (path.endsWith("/VMChannelList.do")) {
                send(ex, 200, "text/xml", vmChannelList(query.get("channelId"), "yes".equals(query.get("accessCheck")), uid));
            } else if (path.endsWith("/overview.do")) {
                send(ex, 200, "text/xml", overview(query.get("channelId"),
                        LocalDateTime.parse(query.get("startDateTime")), LocalDateTime.parse(query.get("endDateTime"))));
            } else if (path.endsWith("/subscriptionInfo.do")) {
                send(ex, 200, "text/xml", subscriptionInfo(query.get("channelId")));
            } else if (path.endsWith("/subscribe.do")) {
                send(ex, 200, "text/xml", subscribe(query.get("subscriptionId"), uid));
            } else if (path.endsWith("/update/check")) {
                update(ex, query.get("ver"));
            } else if (path.startsWith("/logos/") && !failingLogos.contains(id(path))) {
                logo(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", e.toString());
        }
    }

    private static String id(String logoPath) {
        return logoPath.substring("/logos/".length(), logoPath.length() - ".png".length());
    }

    private String channelList(String uid) {
        StringBuilder xml = start("0", "OK");
        for (int i = 0; i < channels.size(); i++) {
            String id = channels.get(i);
            xml.append("<Channel><ChannelId>").append(id).append("</ChannelId><ChannelType>").append(get(id, "type"))
                    .append("</ChannelType><ChannelName>").append(get(id, "name"))
                    .append("</ChannelName><ChannelPosition>").append(i + 1)
                    .append("</ChannelPosition><ChannelLogo>").append(base).append("/logos/").append(id)
                    .append(".png</ChannelLogo><AccessAllowed>").append(hasAccess(id, uid) ? "yes" : "no")
                    .append("</AccessAllowed></Channel>");
        }
        return end(xml);
    }

    private String vmChannelList(String id, boolean accessCheck, String uid) {
        if (!channels.contains(id)) {
            return end(start("206", ERROR_206));
        }
        String stream = accessCheck && !hasAccess(id, uid) ? ""
                : ("http".equals(get(id, "stream")) ? base : base.replace("http://", "rtsp://")) + "/live/" + id;
        return end(start("0", "OK").append("<Channel><ChannelId>").append(id).append("</ChannelId><Program programId=\"")
                .append(id).append("-live\"><ProgramRTSP>").append(stream).append("</ProgramRTSP></Program></Channel>"));
    }

    /** The programmes of the channel that overlap the window, from the day schedule repeated daily. */
    private String overview(String id, LocalDateTime from, LocalDateTime to) {
        if (!channels.contains(id)) {
            return end(start("206", ERROR_206));
        }
        StringBuilder xml = start("0", "OK").append("<Channel><ChannelId>").append(id).append("</ChannelId>");
        String[] day = get(id, "programmes").split(",");
        for (LocalDate date = from.toLocalDate().minusDays(1); !date.isAfter(to.toLocalDate()); date = date.plusDays(1)) {
            for (int i = 0; i < day.length; i++) {
                String entry = day[i].trim();
                LocalDateTime begin = date.atTime(LocalTime.parse(entry.substring(0, 5)));
                LocalDateTime finish = i + 1 < day.length
                        ? date.atTime(LocalTime.parse(day[i + 1].trim().substring(0, 5))) : date.plusDays(1).atStartOfDay();
                if (begin.isBefore(to) && finish.isAfter(from)) {
                    String programId = id + "-" + TIME.format(begin).replaceAll("[^0-9]", "");
                    xml.append("<Program programId=\"").append(programId).append("\"><Title>").append(entry.substring(6))
                            .append("</Title><PublishedStartTime>").append(TIME.format(begin))
                            .append("</PublishedStartTime><PublishedEndTime>").append(TIME.format(finish))
                            .append("</PublishedEndTime><Duration>").append(java.time.Duration.between(begin, finish).toMinutes())
                            .append("</Duration><ProgramLogo>").append(base).append("/logos/").append(id)
                            .append(".png</ProgramLogo><ProgramDetailsURL>").append(base)
                            .append("/MiTV/programDetails.do?programId=").append(programId)
                            .append("</ProgramDetailsURL><VMChannelListURL>").append(base)
                            .append("/MiTV/VMChannelList.do?channelId=").append(id).append("</VMChannelListURL></Program>");
                }
            }
        }
        return end(xml.append("</Channel>"));
    }

    private String subscriptionInfo(String id) {
        if (!channels.contains(id)) {
            return end(start("206", ERROR_206));
        }
        StringBuilder xml = start("0", "OK").append("<TermsAndConditions>").append(data.getProperty("terms"))
                .append("</TermsAndConditions>");
        String offer = get(id, "offer");
        if (offer != null) {
            String[] o = offer.split("\\|");
            xml.append("<PPV><SubscriptionId>").append(o[0]).append("</SubscriptionId><SubscriptionName>").append(o[1])
                    .append("</SubscriptionName><Price>").append(o[2]).append("</Price><Currency>").append(o[3])
                    .append("</Currency><Duration>").append(o[4]).append("</Duration><ShortDescription>").append(o[5])
                    .append("</ShortDescription></PPV>");
        }
        return end(xml);
    }

    private String subscribe(String subscriptionId, String uid) {
        if (uid == null || offerOf(subscriptionId) == null || !billing.charge(uid, subscriptionId)) {
            return end(start("201", ERROR_201));
        }
        synchronized (held) {
            held.computeIfAbsent(uid, k -> new HashSet<>()).add(subscriptionId);
        }
        return end(start("0", "OK").append("<SubscribeMessage>Subscribed to ").append(offerOf(subscriptionId))
                .append(".</SubscribeMessage>"));
    }

    private void update(HttpExchange ex, String version) throws IOException {
        if (version != null && newer(newestVersion, version)) {
            ex.getResponseHeaders().set("Location", base + "/update/MobileTV.jad");
            send(ex, 302, "text/plain", "");
        } else {
            send(ex, 200, "text/plain", "up to date");
        }
    }

    private void logo(HttpExchange ex, String path) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream(path.substring(1))) {
            if (in == null) {
                send(ex, 404, "text/plain", "not found");
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
            }
            send(ex, 200, "image/png", out.toByteArray());
        }
    }

    private boolean hasAccess(String id, String uid) {
        String offer = get(id, "offer");
        if (offer == null) {
            return !"no".equals(get(id, "access"));
        }
        synchronized (held) {
            return uid != null && held.getOrDefault(uid, Collections.emptySet()).contains(offer.split("\\|")[0]);
        }
    }

    /** The name of the offer with this subscription id, or null. */
    private String offerOf(String subscriptionId) {
        for (String id : channels) {
            String offer = get(id, "offer");
            if (offer != null && offer.startsWith(subscriptionId + "|")) {
                return offer.split("\\|")[1];
            }
        }
        return null;
    }

    private static boolean newer(String candidate, String current) {
        String[] a = candidate.split("\\."), b = current.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0, y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private String get(String id, String key) {
        return data.getProperty(id + "." + key);
    }

    private static StringBuilder start(String code, String message) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><MiTV><ReturnCode>").append(code)
                .append("</ReturnCode><ReturnMessage>").append(message).append("</ReturnMessage>");
    }

    private static String end(StringBuilder xml) {
        return xml.append("</MiTV>").toString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                try {
                    map.put(eq < 0 ? pair : pair.substring(0, eq),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
