/*
 * Reads catalogue.json into id-keyed maps of editions, sections and lot categories, then answers
 * store-list, search, article, share and download requests from them as JSON, HTML, XML, generated
 * PDFs and one-colour PNGs. A paper exists for a date only when that date's distance in days from
 * today is in its lot's "days" list, so the set of papers moves with the clock. Its id joins the
 * date and the lot id, so handlers rebuild an Issue from the id alone.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static server.StubServer.API;
import static server.StubServer.DOWNLOAD;
import static server.StubServer.STORE;

/**
 * The stand-in backend's papers: the catalogue of data/catalogue.json, the store list of a date,
 * search, article data, share pages, and each paper's file list and files (PDF and PNG files made
 * here). A paper's id is its date (yyyyMMdd) times 100 plus its lot category id.
 */
final class Catalogue {

    private static final DateTimeFormatter ID_DATE = DateTimeFormatter.BASIC_ISO_DATE;

    final List<JsonObject> mobileCats = new ArrayList<>();
    final Map<String, JsonObject> editions = new LinkedHashMap<>();
    final Map<String, JsonObject> sections = new LinkedHashMap<>();
    final Map<String, JsonObject> lots = new LinkedHashMap<>();
    private final Map<String, Long> sizes = new HashMap<>();

    Catalogue(File dataDir) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "catalogue.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("mobilecat")) mobileCats.add(e.getAsJsonObject());
        index(data, "editions", editions);
        index(data, "sections", sections);
        index(data, "lotcategories", lots);
    }

    private static void index(JsonObject data, String key, Map<String, JsonObject> map) {
        for (JsonElement e : data.getAsJsonArray(key)) map.put(s(e.getAsJsonObject(), "id"), e.getAsJsonObject());
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    /** One paper: a lot category's issue of one date. */
    final class Issue {
        final JsonObject lot;
        final LocalDate date;
        final String id;

        Issue(JsonObject lot, LocalDate date) {
            this.lot = lot;
            this.date = date;
            id = String.valueOf(Long.parseLong(date.format(ID_DATE)) * 100 + Long.parseLong(s(lot, "id")));
        }

        JsonObject section() {
            return sections.get(s(lot, "section"));
        }

        JsonObject edition() {
            return editions.get(s(section(), "edition"));
        }

        JsonArray pages() {
            return lot.getAsJsonArray("pages");
        }

        int previewPages() {
            return lot.get("preview").getAsInt();
        }

        /** Base URL of the paper's files, with no slash at its end. */
        String files(String base) {
            return base + DOWNLOAD.substring(1) + id;
        }

        String pageImage(String base, int page) {
            return files(base) + "/draft/" + id + "/page" + page + ".png";
        }

        String sharePage(String base, int page) {
            return base + STORE.substring(1) + "reader/share.php?id=" + id + "&page=" + page;
        }

        byte[] pdf(boolean preview) {
            List<List<String>> pages = new ArrayList<>();
            int count = preview ? previewPages() : pages().size();
            for (int p = 1; p <= count; p++) {
                List<String> lines = new ArrayList<>(Arrays.asList(s(lot, "name") + "  " + date, "Page " + p + " of " + pages().size(), ""));
                for (JsonElement a : pages().get(p - 1).getAsJsonArray()) {
                    lines.add(s(a.getAsJsonObject(), "title"));
                    lines.add(s(a.getAsJsonObject(), "text"));
                    lines.add("");
                }
                if (preview && p == count) lines.add("Preview: the full paper needs a subscription.");
                pages.add(lines);
            }
            return Documents.pdf(pages);
        }

        /** Bytes of the files the XML list names for the full paper or its preview. */
        long size(boolean preview) {
            return sizes.computeIfAbsent(id + preview, k -> (long) pdf(preview).length + Documents.png(id + "cover.png", 240, 320).length);
        }
    }

    Issue issue(String id) {
        if (!id.matches("\\d{10}")) return null;
        JsonObject lot = lots.get(String.valueOf(Long.parseLong(id) % 100));
        LocalDate date = LocalDate.parse(id.substring(0, 8), ID_DATE);
        return lot != null && publishes(lot, date) ? new Issue(lot, date) : null;
    }

    private static boolean publishes(JsonObject lot, LocalDate date) {
        long daysAgo = ChronoUnit.DAYS.between(date, LocalDate.now());
        for (JsonElement d : lot.getAsJsonArray("days")) if (d.getAsLong() == daysAgo) return true;
        return false;
    }

    List<Issue> issues(LocalDate date) {
        List<Issue> list = new ArrayList<>();
        for (JsonObject lot : lots.values()) if (publishes(lot, date)) list.add(new Issue(lot, date));
        return list;
    }

    /** Every published paper, newest first. */
    private List<Issue> allIssues() {
        long oldest = 0;
        for (JsonObject lot : lots.values()) for (JsonElement d : lot.getAsJsonArray("days")) oldest = Math.max(oldest, d.getAsLong());
        List<Issue> list = new ArrayList<>();
        for (long d = 0; d <= oldest; d++) list.addAll(issues(LocalDate.now().minusDays(d)));
        return list;
    }

    boolean handle(StubServer.Req req, Accounts accounts) throws IOException {
        String path = req.path;
        if (path.equals(STORE + "mobimax_ver.php") || path.equals(STORE + "publication.php") || path.equals(STORE + "mobimax_edi.php")) {
            storeList(req, accounts);
        } else if (path.equals(API + "searchlist.php")) {
            List<Object> result = new ArrayList<>();
            result.add(map("id", "0", "name", "All sections"));
            for (JsonObject section : sections.values()) result.add(map("id", s(section, "id"), "name", s(section, "name")));
            req.json(map("state", "success", "result", result));
        } else if (path.equals(API + "searchmag.php")) {
            search(req, accounts);
        } else if (path.equals(API + "magazine_details.php")) {
            Issue issue = issue(req.p("magId"));
            if (issue == null) req.status(404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            else req.json(articles(issue, req.base()));
        } else if (path.equals(STORE + "reader/api/shareApi.php")) {
            Issue issue = issue(req.p("mag_id"));
            int page = page(issue, req.p("mag_page"));
            if (page == 0) req.json(map("status", false, "message", "This page cannot be shared."));
            else req.json(map("status", true, "message", "", "data", map("url", issue.sharePage(req.base(), page))));
        } else if (path.equals(API + "socialshare.php")) {
            Issue issue = issue(req.p("magid"));
            int page = page(issue, req.p("page"));
            if (page == 0) req.json(map("state", "fail"));
            else req.json(map("webapp", issue.sharePage(req.base(), page), "img", issue.pageImage(req.base(), page)));
        } else if (path.equals(STORE + "reader/share.php")) {
            sharePage(req);
        } else if (path.equals(API + "dashboard_banner.php")) {
            List<Object> result = new ArrayList<>();
            List<Issue> latest = allIssues();
            int limit = req.p("limit").isEmpty() ? 10 : Integer.parseInt(req.p("limit"));
            for (Issue issue : latest.subList(0, Math.min(limit, latest.size())))
                result.add(map("id", issue.id, "title", s(issue.lot, "name"), "image", issue.files(req.base()) + "/draft/" + issue.id
                        + "/cover.png", "url", issue.sharePage(req.base(), 1)));
            req.json(map("state", "success", "result", result));
        } else if (path.equals(API + "chineseCal.php")) {
            LocalDate date = LocalDate.of(Integer.parseInt(req.p("year")), Integer.parseInt(req.p("month")) + 1, Integer.parseInt(req.p("day")));
            req.json(map("state", "success", "date", date.toString(), "weekday", date.getDayOfWeek().toString()));
        } else if (path.endsWith("/requestdownloadXML.php")) {
            Issue issue = issue(req.p("id"));
            String folder = "true".equals(req.p("preview")) ? "preview/" : "Interactive_pdf/";
            if (issue == null) req.status(404, "text/plain", "No such paper".getBytes(StandardCharsets.UTF_8));
            else req.status(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<book><folder>/draft/" + issue.id
                    + "/</folder><file>" + folder + issue.id + ".PDF</file><file>" + folder + "cover.png</file></book>\n")
                    .getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(DOWNLOAD)) {
            file(req);
        } else if (path.equals("/epaper/e-commerce/terms.php") || path.equals("/epaper/e-commerce/conditions.php")) {
            boolean terms = path.endsWith("terms.php");
            req.html(terms ? "Terms of use" : "Conditions of membership", "<p>" + (terms
                    ? "Papers bought or read through this service are for personal reading only."
                    : "A membership is personal; one account may be used on the devices it is logged in on.") + "</p>");
        } else {
            return false;
        }
        return true;
    }

    /** The store list of one date: its papers (of one section when lotid is given) and the whole catalogue. */
    private void storeList(StubServer.Req req, Accounts accounts) throws IOException {
        LocalDate date = req.p("itemdate").isEmpty() ? LocalDate.now() : LocalDate.parse(req.p("itemdate"));
        String custid = req.p("custid");
        List<Object> books = new ArrayList<>();
        for (Issue issue : issues(date)) {
            if (!req.p("lotid").isEmpty() && !req.p("lotid").equals(s(issue.lot, "section"))) continue;
            String number = "No. " + ChronoUnit.DAYS.between(LocalDate.of(2000, 1, 1), date);
            String published = date + (issue.lot.get("night").getAsBoolean() ? " 18:00:00" : " 06:00:00");
            StringBuilder content = new StringBuilder();
            for (JsonElement page : issue.pages()) for (JsonElement a : page.getAsJsonArray()) content.append(s(a.getAsJsonObject(), "title")).append('\n');
            books.add(map("arrangeid", issue.id + "_1_1", "id", issue.id, "sku_id", s(issue.lot, "sku") + "-" + date.format(ID_DATE),
                    "title", s(issue.lot, "name"), "thumbnail", "/draft/" + issue.id + "/thumbnail.png", "cover", "/draft/" + issue.id + "/cover.png",
                    "item_date", date.toString(), "date", published, "updated", published, "price", s(issue.edition(), "price"),
                    "status", "1", "issues", number, "edicategory_id", s(issue.edition(), "id"), "lotcategory_id", s(issue.lot, "id"),
                    "desc", s(issue.lot, "desc"), "content", content.toString().trim(),
                    "size", String.valueOf(issue.size(false)), "preview_size", String.valueOf(issue.size(true))));
        }
        List<Object> lotItems = new ArrayList<>(), sectionItems = new ArrayList<>(), editionItems = new ArrayList<>();
        for (JsonObject lot : lots.values())
            lotItems.add(map("id", s(lot, "id"), "name", s(lot, "name"), "parentcat_id", s(lot, "section"), "night", lot.get("night").getAsBoolean()));
        for (JsonObject section : sections.values()) {
            JsonObject edition = editions.get(s(section, "edition"));
            sectionItems.add(map("id", s(section, "id"), "name", s(section, "name"), "translate", s(section, "translate"),
                    "parentCat", s(edition, "title"), "parentcat_id", s(edition, "id")));
        }
        for (JsonObject edition : editions.values())
            editionItems.add(map("id", s(edition, "id"), "title", s(edition, "title"), "mobilecat_id", s(edition, "mobilecat_id"),
                    "night", edition.get("night").getAsBoolean(), "subkey", accounts.mayRead(custid, edition, date)));
        req.json(map("books", books, "lotcategory", lotItems, "sectioncategory", sectionItems, "edicategory", editionItems, "mobilecat", mobileCats));
    }

    /** Pages whose articles hold the keyword, newest paper first; searchFrom/searchTo and lotid (a section) narrow it. */
    private void search(StubServer.Req req, Accounts accounts) throws IOException {
        String keyword = req.p("search").toLowerCase();
        List<Object> found = new ArrayList<>();
        for (Issue issue : allIssues()) {
            if (!req.p("searchFrom").isEmpty() && issue.date.isBefore(LocalDate.parse(req.p("searchFrom")))) continue;
            if (!req.p("searchTo").isEmpty() && issue.date.isAfter(LocalDate.parse(req.p("searchTo")))) continue;
            if (!req.p("lotid").isEmpty() && !req.p("lotid").equals("0") && !req.p("lotid").equals(s(issue.lot, "section"))) continue;
            for (int p = 1; p <= issue.pages().size(); p++) {
                for (JsonElement e : issue.pages().get(p - 1).getAsJsonArray()) {
                    JsonObject a = e.getAsJsonObject();
                    if (!(s(a, "title") + " " + s(a, "text")).toLowerCase().contains(keyword)) continue;
                    found.add(map("mag_id", issue.id, "mag_name", s(issue.lot, "name"), "mag_date", issue.date.toString(), "page", String.valueOf(p),
                            "mag_image", issue.pageImage(req.base(), p), "mag_thumbnail", issue.files(req.base()) + "/draft/" + issue.id + "/thumbnail.png",
                            "subscription", accounts.mayRead(req.p("custid"), issue.edition(), issue.date) ? "1" : "0",
                            "content", s(a, "title") + ": " + s(a, "text")));
                    break;
                }
            }
        }
        int from = req.p("recordfrom").isEmpty() ? 0 : Math.min(found.size(), Integer.parseInt(req.p("recordfrom")));
        int to = req.p("recordto").isEmpty() ? found.size() : Math.max(from, Math.min(found.size(), Integer.parseInt(req.p("recordto"))));
        req.json(map("state", "success", "total", found.size(), "result", found.subList(from, to)));
    }

    /** The page number given as text, 0 when the paper or the page does not exist. */
    private static int page(Issue issue, String page) {
        int p = page.matches("\\d+") ? Integer.parseInt(page) : 0;
        return issue != null && p <= issue.pages().size() ? p : 0;
    }

    private Map<String, Object> articles(Issue issue, String base) {
        List<Object> pages = new ArrayList<>();
        Map<String, List<Object>> bySection = new LinkedHashMap<>();
        for (int p = 1; p <= issue.pages().size(); p++) {
            JsonArray articles = issue.pages().get(p - 1).getAsJsonArray();
            List<Object> items = new ArrayList<>();
            for (int a = 1; a <= articles.size(); a++) {
                JsonObject article = articles.get(a - 1).getAsJsonObject();
                String id = issue.id + "_" + p + "_" + a;
                double height = 0.8 / articles.size();
                items.add(map("interaction_id", id, "parent_interaction_id", "", "section", s(article, "section"), "title", s(article, "title"),
                        "description", "<p>" + StubServer.escape(s(article, "text")) + "</p>", "pos_x", 0.05, "pos_y", 0.15 + (a - 1) * height,
                        "pos_w", 0.9, "pos_h", height - 0.02, "image_title", s(article, "title"),
                        "images", Collections.singletonList(issue.files(base) + "/draft/" + issue.id + "/article" + p + "_" + a + ".png")));
                bySection.computeIfAbsent(s(article, "section"), k -> new ArrayList<>()).add(map("article_interaction_id", id));
            }
            pages.add(map("page_no", p, "page_image", issue.pageImage(base, p), "article_interactions", items));
        }
        List<Object> sectionList = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : bySection.entrySet()) sectionList.add(map("section", e.getKey(), "related_contents", e.getValue()));
        return map("mag_id", issue.id, "publish_date", issue.date.toString(), "pages", pages, "sections", sectionList);
    }

    private void sharePage(StubServer.Req req) throws IOException {
        Issue issue = issue(req.p("id"));
        int page = page(issue, req.p("page"));
        if (page == 0) {
            req.status(404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StringBuilder body = new StringBuilder("<p>Page " + page + " of " + issue.pages().size() + "</p><img src=\"" + issue.pageImage(req.base(), page) + "\">");
        for (JsonElement e : issue.pages().get(page - 1).getAsJsonArray())
            body.append("<h2>").append(StubServer.escape(s(e.getAsJsonObject(), "title"))).append("</h2><p>")
                    .append(StubServer.escape(s(e.getAsJsonObject(), "text"))).append("</p>");
        req.html(StubServer.escape(s(issue.lot, "name")) + " " + issue.date, body.toString());
    }

    /** A file of a paper: /download/ID/draft/ID/ then ID.PDF or a .png under Interactive_pdf/ or preview/, or a .png image. */
    private void file(StubServer.Req req) throws IOException {
        String[] parts = req.path.substring(DOWNLOAD.length()).split("/");
        Issue issue = parts.length >= 4 && parts[1].equals("draft") && parts[2].equals(parts[0]) ? issue(parts[0]) : null;
        String name = parts[parts.length - 1];
        boolean inFolder = parts.length == 5 && (parts[3].equals("Interactive_pdf") || parts[3].equals("preview"));
        if (issue != null && inFolder && name.equals(issue.id + ".PDF")) {
            req.status(200, "application/pdf", issue.pdf(parts[3].equals("preview")));
        } else if (issue != null && (parts.length == 4 || inFolder) && name.endsWith(".png")) {
            boolean thumbnail = name.equals("thumbnail.png");
            req.status(200, "image/png", Documents.png(issue.id + name, thumbnail ? 120 : 240, thumbnail ? 160 : 320));
        } else {
            req.status(404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** An insertion-ordered map of the given keys and values. */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Makes the served documents: PDF files of text lines and plain one-colour PNG images. */
    static final class Documents {

        static byte[] pdf(List<List<String>> pages) {
            List<String> objects = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            for (int i = 0; i < pages.size(); i++) kids.append(4 + 2 * i).append(" 0 R ");
            objects.add("<< /Type /Catalog /Pages 2 0 R >>");
            objects.add("<< /Type /Pages /Kids [ " + kids + "] /Count " + pages.size() + " >>");
            objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>");
            for (int i = 0; i < pages.size(); i++) {
                StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 15 TL");
                for (String line : pages.get(i))
                    text.append("\n(").append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
                text.append("\nET");
                objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                        + (5 + 2 * i) + " 0 R >>");
                objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
            }
            StringBuilder out = new StringBuilder("%PDF-1.4\n");
            List<Integer> offsets = new ArrayList<>();
            for (int i = 0; i < objects.size(); i++) {
                offsets.add(out.length());
                out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
            }
            int xref = out.length();
            out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
            for (int offset : offsets) out.append(String.format("%010d 00000 n \n", offset));
            out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            return out.toString().getBytes(StandardCharsets.ISO_8859_1);
        }

        /** A width x height PNG in a colour taken from the name. */
        static byte[] png(String name, int width, int height) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
            for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        }
    }
}
