package stubs.http;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Locale;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.Activity;
import stubs.Log;

/**
 * Stand-in status-bulletin service (a plain stand-in): answers {@code POST <gstat>/bulletins} with
 * the HTML bulletin the launcher shows on its welcome screen, built from the request's fields
 * (language, time zone, theme, font size, peer, user and account type) and the login stand-in's
 * current state.
 */
final class Bulletins implements HttpHandler {

    private static final String[][] TEXTS = {
        // key, en, de, fr
        {"title", "System status", "Systemstatus", "\u00c9tat du syst\u00e8me"},
        {"login", "Login server %s up %s, %d session(s)", "Anmeldeserver %s seit %s, %d Sitzung(en)",
            "Serveur %s actif depuis %s, %d session(s)"},
        {"maint", "Maintenance: %s", "Wartung: %s", "Maintenance : %s"},
        {"user", "Signed in as %s (%s account).", "Angemeldet als %s (%s-Konto).", "Connect\u00e9 en tant que %s (compte %s)."},
        {"paper", "paper", "Papier", "papier"},
        {"live", "live", "Echtgeld", "r\u00e9el"},
        {"details", "Details", "Details", "D\u00e9tails"},
    };

    private final String statusPageUrl;

    Bulletins(String statusPageUrl) {
        this.statusPageUrl = statusPageUrl;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            if (!ex.getRequestURI().getPath().endsWith("/bulletins")) {
                Exchanges.sendText(ex, 404, "text/plain", "not found\n");
                return;
            }
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.getResponseHeaders().set("Allow", "POST");
                Exchanges.sendText(ex, 405, "text/plain", "method not allowed\n");
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> q;
            try {
                q = Json.parseFlat(body);
            } catch (RuntimeException e) {
                Exchanges.sendText(ex, 400, "text/plain", "JSON object expected: " + e.getMessage() + "\n");
                return;
            }
            Log.info("gstat", "bulletins asked [p=%s, t=%s, format=%s, lang=%s, tz=%s, theme=%s, fontSize=%s, peer=%s, ut=%s]",
                    q.get("p"), q.get("t"), q.get("format"), q.get("lang"), q.get("tz"), q.get("theme"), q.get("fontSize"),
                    q.get("peer"), q.get("ut"));
            Exchanges.sendText(ex, 200, "text/html; charset=UTF-8", page(q));
        } finally {
            ex.close();
        }
    }

    /** The bulletin page for one request; also served as the details page (GET with the same fields as query). */
    String page(Map<String, String> q) {
        int lang = languageColumn(q.get("lang"));
        boolean dark = "dark".equalsIgnoreCase(q.get("theme"));
        String fontSize = q.getOrDefault("fontSize", "12px").replaceAll("[^0-9a-z.]", "");
        ZoneId zone = zone(q.get("tz"));
        String peer = q.get("peer");

        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><style>")
          .append("body{margin:2px 4px;line-height:1.2;font-family:sans-serif;font-size:").append(fontSize).append(';')
          .append(dark ? "background:#2b2b2b;color:#dddddd;}" : "background:#ffffff;color:#222222;}")
          .append("h1{font-size:1em;margin:0;}p{margin:0;}a{color:").append(dark ? "#7fb3ff" : "#0645ad").append(";}")
          .append("</style></head><body>");
        sb.append("<h1>").append(Exchanges.html(text("title", lang))).append(" \u2014 ")
          .append(Exchanges.html(q.getOrDefault("t", "")));
        if (statusPageUrl != null) {
            sb.append(" <a href=\"").append(Exchanges.html(statusPageUrl)).append("?lang=")
              .append(Exchanges.html(q.getOrDefault("lang", "en"))).append("\">")
              .append(Exchanges.html(text("details", lang))).append("</a>");
        }
        sb.append("</h1>");
        sb.append("<p>").append(Exchanges.html(String.format(text("login", lang),
                peer == null || peer.isEmpty() ? "127.0.0.1" : peer,
                duration(Math.max(0, System.currentTimeMillis() - Activity.STARTED)), Activity.SESSIONS.size()))).append("</p>");
        sb.append("<p>").append(Exchanges.html(String.format(text("maint", lang), nextMaintenance(zone, lang)))).append("</p>");
        String user = q.get("user");
        if (user != null && !user.isEmpty()) {
            sb.append("<p>").append(Exchanges.html(String.format(text("user", lang), user,
                    text("paper".equals(q.get("ut")) ? "paper" : "live", lang)))).append("</p>");
        }
        sb.append("<script>if(window.$app&&window.$app.send){window.$app.send({type:'loaded',height:document.body.scrollHeight});}</script>");
        sb.append("</body></html>");
        return sb.toString();
    }

    /** Saturday 22:00 to Sunday 02:00 in the client's time zone, the next one to come. */
    private static String nextMaintenance(ZoneId zone, int lang) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        ZonedDateTime start = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SATURDAY)).withHour(22).withMinute(0).withSecond(0).withNano(0);
        if (start.plusHours(4).isBefore(now)) {
            start = start.plusWeeks(1);
        }
        Locale locale = lang == 2 ? Locale.GERMAN : lang == 3 ? Locale.FRENCH : Locale.ENGLISH;
        DateTimeFormatter f = DateTimeFormatter.ofPattern("EEE d MMM HH:mm", locale);
        return f.format(start) + " \u2013 " + DateTimeFormatter.ofPattern("HH:mm z", locale).format(start.plusHours(4));
    }

    private static ZoneId zone(String tz) {
        try {
            return tz == null ? ZoneId.systemDefault() : ZoneId.of(tz);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    private static String duration(long ms) {
        Duration d = Duration.ofMillis(ms);
        return String.format("%d:%02d:%02d", d.toHours(), d.toMinutesPart(), d.toSecondsPart());
    }

    private static int languageColumn(String lang) {
        if (lang == null) {
            return 1;
        }
        String l = lang.toLowerCase(Locale.ROOT);
        return l.startsWith("de") ? 2 : l.startsWith("fr") ? 3 : 1;
    }

    private static String text(String key, int column) {
        for (String[] row : TEXTS) {
            if (row[0].equals(key)) {
                return row[column];
            }
        }
        return key;
    }
}
