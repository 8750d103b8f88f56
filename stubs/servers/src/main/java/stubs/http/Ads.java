package stubs.http;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import stubs.Log;

/**
 * Stand-in ad service (a plain stand-in, not a rebuilt service) under {@code /tws.proxy}, as the
 * launcher's welcome-screen ads call it: {@code GET /info/next} answers the next ad for the asking
 * user as JSON ({@code id, expire, imagePath, target, target_alt}); {@code GET /info/image/<name>}
 * draws that ad's picture in the asked size and language; {@code PUT /info/show|click|convert/<id>}
 * count the events of an ad served before.
 */
final class Ads implements HttpHandler {

    /** What the stand-in advertises: a key, two colours and a title per language. */
    private static final String[][] CAMPAIGNS = {
        {"paper", "1f4e79", "2e86c1",
            "en", "Practise risk-free with a paper account",
            "de", "Risikofrei üben mit einem Papierkonto",
            "fr", "Entraînez-vous sans risque avec un compte papier"},
        {"mobile", "145a32", "27ae60",
            "en", "Your accounts on the go with the mobile app",
            "de", "Ihre Konten unterwegs mit der Mobil-App",
            "fr", "Vos comptes partout avec l'application mobile"},
        {"webinars", "6e2c00", "d35400",
            "en", "Free webinars every week",
            "de", "Jede Woche kostenlose Webinare",
            "fr", "Des webinaires gratuits chaque semaine"},
    };

    private static final Pattern SIZE = Pattern.compile("(\\d{2,4})\\s*[xX*]\\s*(\\d{2,4})");
    private static final Pattern IMAGE = Pattern.compile("([a-z]+)_(\\d{2,4})x(\\d{2,4})_([a-zA-Z_]{2,8})\\.png");
    private static final long LIFETIME_MS = 10 * 60 * 1000L;

    private final String prefix;
    private final String landingBase;
    private final Map<String, AtomicInteger> rotation = new ConcurrentHashMap<>();
    private final Map<String, Served> served = new ConcurrentHashMap<>();
    private final AtomicInteger serial = new AtomicInteger();

    /** One ad handed out by {@code /info/next}, with the events the client reported for it. */
    private static final class Served {
        final String campaign;
        final String user;
        final AtomicInteger shown = new AtomicInteger();
        final AtomicInteger clicked = new AtomicInteger();
        final AtomicInteger converted = new AtomicInteger();

        Served(String campaign, String user) {
            this.campaign = campaign;
            this.user = user;
        }
    }

    Ads(String prefix, String landingBase) {
        this.prefix = prefix;
        this.landingBase = landingBase;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(prefix.length());
            String method = ex.getRequestMethod();
            if (path.equals("/info/next") && method.equals("GET")) {
                next(ex);
            } else if (path.startsWith("/info/image/") && (method.equals("GET") || method.equals("HEAD"))) {
                image(ex, path.substring("/info/image/".length()));
            } else if (method.equals("PUT") && path.startsWith("/info/show/")) {
                event(ex, "show", path.substring("/info/show/".length()));
            } else if (method.equals("PUT") && path.startsWith("/info/click/")) {
                event(ex, "click", path.substring("/info/click/".length()));
            } else if (method.equals("PUT") && path.startsWith("/info/convert/")) {
                event(ex, "convert", path.substring("/info/convert/".length()));
            } else {
                Exchanges.sendText(ex, 404, "application/json", "{\"error\":\"no such call\"}");
            }
        } catch (RuntimeException e) {
            Log.error("ads", "request failed", e);
            Exchanges.sendText(ex, 500, "application/json", "{\"error\":\"" + e.getClass().getSimpleName() + "\"}");
        } finally {
            ex.close();
        }
    }

    /** The next campaign in turn for this user, drawn for the asked size and language. */
    private void next(HttpExchange ex) throws IOException {
        Map<String, String> q = Exchanges.query(ex);
        String user = ex.getRequestHeaders().getFirst("X-USERNAME");
        String who = user == null || user.isEmpty() ? "-" : user;
        int turn = rotation.computeIfAbsent(who, k -> new AtomicInteger()).getAndIncrement();
        String[] campaign = CAMPAIGNS[turn % CAMPAIGNS.length];
        int[] size = parseSize(q.get("size"));
        String lang = language(q.get("lang"));
        String id = campaign[0] + "-" + serial.incrementAndGet();
        served.put(id, new Served(campaign[0], user));

        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", id);
        ad.put("expire", System.currentTimeMillis() + LIFETIME_MS);
        ad.put("imagePath", "/info/image/" + campaign[0] + "_" + size[0] + "x" + size[1] + "_" + lang + ".png");
        ad.put("target", landingBase + campaign[0] + "?id=" + id + "&lang=" + lang);
        ad.put("target_alt", landingBase + campaign[0] + "?id=" + id + "&lang=" + lang + "&alt=1");
        Log.info("ads", "next ad for %s [platform=%s, size=%s, lang=%s, version=%s, build=%s]: %s", who,
                q.get("platform"), q.get("size"), q.get("lang"), q.get("version"), q.get("build"), id);
        Exchanges.sendText(ex, 200, "application/json; charset=UTF-8", Json.format(ad));
    }

    private void image(HttpExchange ex, String name) throws IOException {
        Matcher m = IMAGE.matcher(name);
        String[] campaign = m.matches() ? campaign(m.group(1)) : null;
        if (campaign == null) {
            Exchanges.sendText(ex, 404, "text/plain", "no such image\n");
            return;
        }
        int w = Math.min(Integer.parseInt(m.group(2)), 4000);
        int h = Math.min(Integer.parseInt(m.group(3)), 4000);
        Exchanges.send(ex, 200, "image/png", draw(campaign, w, h, language(m.group(4))));
    }

    private void event(HttpExchange ex, String what, String id) throws IOException {
        Served ad = served.get(id);
        if (ad == null) {
            Exchanges.sendText(ex, 404, "application/json", "{\"error\":\"unknown ad\"}");
            return;
        }
        int count = (what.equals("show") ? ad.shown : what.equals("click") ? ad.clicked : ad.converted).incrementAndGet();
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("id", id);
        answer.put("event", what);
        answer.put("count", (long) count);
        Log.info("ads", "%s of %s (%s, user %s): %d", what, id, ad.campaign, ad.user == null ? "-" : ad.user, count);
        Exchanges.sendText(ex, 200, "application/json", Json.format(answer));
    }

    /** The landing page a click on an ad opens in the browser. */
    static String landingPage(String campaignKey, Map<String, String> q) {
        String[] campaign = campaign(campaignKey);
        if (campaign == null) {
            return null;
        }
        String lang = language(q.get("lang"));
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + Exchanges.html(title(campaign, lang))
                + "</title></head><body><h1>" + Exchanges.html(title(campaign, lang)) + "</h1><p>Ad "
                + Exchanges.html(q.get("id")) + (q.containsKey("alt") ? " (alternate link)" : "")
                + " from the stand-in ad service.</p></body></html>";
    }

    private static String[] campaign(String key) {
        for (String[] c : CAMPAIGNS) {
            if (c[0].equals(key)) {
                return c;
            }
        }
        return null;
    }

    private static String title(String[] campaign, String lang) {
        for (int i = 3; i + 1 < campaign.length; i += 2) {
            if (campaign[i].equals(lang)) {
                return campaign[i + 1];
            }
        }
        return campaign[4];
    }

    private static String language(String lang) {
        if (lang == null || lang.isEmpty()) {
            return "en";
        }
        return lang.toLowerCase(Locale.ROOT).replaceAll("[^a-z_]", "");
    }

    /**
     * The picture size: "WxH" as sent, or the size name the launcher sends ("large": shown at
     * 300x250 from a picture four times that size).
     */
    static int[] parseSize(String size) {
        if (size != null) {
            Matcher m = SIZE.matcher(size);
            if (m.find()) {
                return new int[] {Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            }
        }
        return new int[] {1200, 1000};
    }

    private static byte[] draw(String[] campaign, int w, int h, String lang) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        try {
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setPaint(new GradientPaint(0, 0, new Color(Integer.parseInt(campaign[1], 16)), w, h,
                    new Color(Integer.parseInt(campaign[2], 16))));
            g.fillRect(0, 0, w, h);
            String title = title(campaign, lang);
            Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(10, Math.min(h / 8, w / 10)));
            FontMetrics fm = g.getFontMetrics(font);
            java.util.List<String> lines = new java.util.ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (String word : title.split(" ")) {
                String next = line.length() == 0 ? word : line + " " + word;
                if (line.length() > 0 && fm.stringWidth(next) > w * 85 / 100) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(next);
                }
            }
            lines.add(line.toString());
            g.setFont(font);
            g.setColor(Color.WHITE);
            int lineHeight = fm.getHeight();
            int y = (h - lineHeight * lines.size()) / 2 + fm.getAscent();
            for (String l : lines) {
                g.drawString(l, (w - fm.stringWidth(l)) / 2, y);
                y += lineHeight;
            }
            Font small = font.deriveFont(Font.PLAIN, Math.max(8f, font.getSize() / 3f));
            g.setFont(small);
            String note = "stand-in ad \u00b7 " + w + "\u00d7" + h + " \u00b7 " + lang;
            g.drawString(note, w / 40, h - h / 25);
        } finally {
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
