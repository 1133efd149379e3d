package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import static server.Catalogue.map;
import static server.Catalogue.s;
import static server.StubServer.API;
import static server.StubServer.STORE;

/**
 * The stand-in backend's accounts, kept in memory: users, sessions (the "token" reply header),
 * devices and device tokens, favourite pages, coupons, subscriptions, prepaid copies, the
 * base_config alert; their API, web pages, and the /stub/ admin requests test code uses.
 */
final class Accounts {

    private final Catalogue catalogue;
    private final File dataDir;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Set<String> expiredSessions = new HashSet<>();
    private final Set<String> deviceTokens = new LinkedHashSet<>();
    private final Map<String, String[]> coupons = new HashMap<>();
    private JsonObject config;
    private int failures, failCode;
    private String failPath;
    private int nextId;

    /** A member. Subscriptions map an edition id to its last day. */
    private static final class User {
        String custid, email, password, fname, lname, fbid, googleid, picture = "";
        boolean paid;
        int copies;
        byte[] photo;
        final Set<String> devices = new LinkedHashSet<>();
        final Map<String, LocalDate> subscriptions = new LinkedHashMap<>();
        final Set<String> copyDates = new HashSet<>();
        final Set<String> favourites = new LinkedHashSet<>();
    }

    Accounts(Catalogue catalogue, File dataDir) throws IOException {
        this.catalogue = catalogue;
        this.dataDir = dataDir;
        reset();
    }

    private void reset() throws IOException {
        users.clear();
        sessions.clear();
        expiredSessions.clear();
        deviceTokens.clear();
        coupons.clear();
        failures = 0;
        nextId = 1001;
        config = JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, "base_config.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** A valid bearer token is echoed in "token"; one of an expired session gets "shouldLogout: 1". */
    void sessionHeaders(StubServer.Req req) {
        String token = bearer(req);
        if (sessions.containsKey(token)) req.exchange.getResponseHeaders().set("token", token);
        else if (expiredSessions.contains(token)) req.exchange.getResponseHeaders().set("shouldLogout", "1");
    }

    /** A password comes in a form body, never in the address. */
    private static boolean isPost(StubServer.Req req) {
        return "POST".equals(req.exchange.getRequestMethod());
    }

    private static String bearer(StubServer.Req req) {
        String auth = req.exchange.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : "";
    }

    /** Whether the user (a custid, or GUEST) may read the edition's papers of the date in full. */
    boolean mayRead(String custid, JsonObject edition, LocalDate date) {
        User user = users.get(custid);
        if (edition.get("free").getAsBoolean()) return true;
        if (user == null) return false;
        LocalDate last = user.subscriptions.get(s(edition, "id"));
        return last != null && !last.isBefore(LocalDate.now()) || user.copyDates.contains(date.toString());
    }

    private User byEmail(String email) {
        for (User user : users.values()) if (user.email.equalsIgnoreCase(email)) return user;
        return null;
    }

    private static Map<String, Object> reply(boolean ok, String message) {
        return map("state", ok ? "success" : "fail", "message", message);
    }

    boolean handle(StubServer.Req req) throws IOException {
        String path = req.path;
        User user = users.get(req.p("custid"));
        if (path.startsWith("/stub/")) {
            admin(req, path.substring(6));
        } else if (path.equals(API + failPath) && failures > 0) {
            failures--;
            // code 0: the connection is closed with no reply
            if (failCode != 0) req.status(failCode, "text/plain", "Refused".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals(API + "register.php") && isPost(req)) {
            register(req);
        } else if (path.equals(API + "login.php") && isPost(req)) {
            login(req);
        } else if (path.equals(API + "logout.php")) {
            String token = bearer(req);
            boolean ok = user != null && user.custid.equals(sessions.get(token));
            if (ok) {
                sessions.remove(token);
                user.devices.remove(req.p("deviceid"));
                req.exchange.getResponseHeaders().remove("token");
            }
            req.json(reply(ok, ok ? "You have logged out." : "Token missing"));
        } else if (path.equals(API + "deviceCheck.php")) {
            if (user != null && req.p("type").equals("add")) user.devices.add(req.p("deviceid"));
            boolean ok = user == null || user.devices.contains(req.p("deviceid"));
            Map<String, Object> body = reply(ok, ok ? "" : "This account is in use on another device.");
            body.put("maintenance", String.valueOf(config.get("maintenance").getAsBoolean()));
            req.json(body);
        } else if (path.equals(API + "addDeviceToken.php") || path.equals(API + "deleteDeviceToken.php")) {
            String token = req.p("devicetoken");
            if (path.endsWith("addDeviceToken.php") && !token.isEmpty()) deviceTokens.add(token);
            else deviceTokens.remove(token);
            req.json(reply(!token.isEmpty(), ""));
        } else if (path.equals(API + "fav.php") || path.equals(STORE + "fav.php")) {
            favourites(req, users.get(req.p("userid")));
        } else if (path.equals(API + "addFav.php") || path.equals(API + "delFav.php")) {
            changeFavourites(req, users.get(req.p("userid")), path.endsWith("addFav.php"));
        } else if (path.equals(STORE + "bucket/uploadProfileImage.php")) {
            String photo = req.p("photo");
            if (user == null || !photo.startsWith("data:image/")) {
                req.json(map("state", "fail", "message", "The photo was not saved.", "data", "The photo was not saved."));
            } else {
                user.photo = Base64.getDecoder().decode(photo.substring(photo.indexOf(',') + 1));
                user.picture = req.base() + STORE.substring(1) + "bucket/profile/" + user.custid + ".png";
                req.json(map("state", "success", "message", "Your photo has been saved.", "data", user.picture));
            }
        } else if (path.startsWith(STORE + "bucket/profile/")) {
            User owner = users.get(path.substring(path.lastIndexOf('/') + 1).replace(".png", ""));
            if (owner == null || owner.photo == null) req.status(404, "text/plain", "No photo".getBytes(StandardCharsets.UTF_8));
            else req.status(200, "image/png", owner.photo);
        } else if (path.equals(API + "changePass.php")) {
            String message = user == null ? "Please log in first." : !user.password.equals(req.p("oldpass")) ? "Your current password is wrong."
                    : req.p("newpass").length() < 6 || req.p("newpass").length() > 15 ? "The new password needs 6 to 15 characters." : null;
            if (message == null) user.password = req.p("newpass");
            req.json(reply(message == null, message == null ? "Your password has been changed." : message));
        } else if (path.equals(API + "editprofile.php")) {
            boolean ok = user != null && !req.p("fname").isEmpty() && !req.p("lname").isEmpty();
            if (ok) {
                user.fname = req.p("fname");
                user.lname = req.p("lname");
            }
            req.json(reply(ok, ok ? "Your profile has been saved." : "Please fill in your first and last name."));
        } else if (path.equals(API + "forgetPass.php")) {
            User owner = byEmail(req.p("email"));
            if (owner != null) owner.password = UUID.randomUUID().toString().substring(0, 8);
            req.json(reply(owner != null, owner != null ? "A new password has been sent to " + owner.email + "." : "This email is not registered."));
        } else if (path.equals(API + "subscriptionHistoryList.php")) {
            User owner = users.get(req.p("id"));
            List<Object> result = new ArrayList<>();
            if (owner != null) for (Map.Entry<String, LocalDate> e : owner.subscriptions.entrySet())
                result.add(map("edition_id", e.getKey(), "title", s(catalogue.editions.get(e.getKey()), "title"), "valid_until", e.getValue().toString()));
            req.json(map("state", owner != null ? "success" : "fail", "result", result));
        } else if (path.equals(API + "autoRedirect.php")) {
            req.redirect(req.p("url").isEmpty() ? req.base() + API.substring(1) + "listofSubscription.php?custid=" + req.p("custid") : req.p("url"));
        } else if (path.equals(API + "copycount.php")) {
            req.json(map("token", String.valueOf(user == null ? 0 : user.copies)));
        } else if (path.equals(API + "usecopy.php")) {
            boolean ok = user != null && user.copies > 0 && !catalogue.issues(LocalDate.parse(req.p("copydate"))).isEmpty();
            if (ok) {
                user.copies--;
                user.copyDates.add(req.p("copydate"));
            }
            req.json(reply(ok, ok ? "You may now read every paper of " + req.p("copydate") + "." : "No copy could be used."));
        } else if (path.equals(API + "base_config.php")) {
            Map<String, Object> server = map("base_url", req.base());
            req.json(map("servers", map("live", server, "staging", server), "alert", config.get("alert")));
        } else if (path.equals(API + "coupon.php")) {
            redeem(req, user);
        } else if (path.equals("/epaper/e-commerce/coupon/success.php") || path.equals("/epaper/e-commerce/coupon/fail.php")) {
            req.html(path.endsWith("success.php") ? "Coupon redeemed" : "Coupon not redeemed", "<p>" + StubServer.escape(req.p("message")) + "</p>");
        } else if (path.equals(API + "listofSubscription.php")) {
            plans(req, user);
        } else if (path.equals(API + "purchase.php")) {
            JsonObject edition = catalogue.editions.get(req.p("edition"));
            if (user == null || edition == null || !user.paid) {
                req.html("Payment not completed", "<p>No payment was received; nothing was bought.</p>");
            } else {
                user.subscriptions.put(req.p("edition"), LocalDate.now().plusDays(30));
                req.html("Payment received", "<p>" + StubServer.escape(s(edition, "title")) + " until " + LocalDate.now().plusDays(30) + ".</p>");
            }
        } else {
            return false;
        }
        return true;
    }

    private void register(StubServer.Req req) throws IOException {
        String email = req.p("email");
        boolean social = !req.p("fbid").isEmpty() || !req.p("googleid").isEmpty();
        String message = !email.contains("@") ? "Please enter a valid email."
                : byEmail(email) != null ? "This email is already registered."
                : req.p("pass").isEmpty() && !social ? "Please enter a password." : null;
        if (message == null) addUser(email, req.p("pass"), req.p("fname"), req.p("lname"), req.p("fbid"), req.p("googleid"));
        req.json(reply(message == null, message == null ? "Your account has been created. Please log in." : message));
    }

    private User addUser(String email, String password, String fname, String lname, String fbid, String googleid) {
        User user = new User();
        user.custid = String.valueOf(nextId++);
        user.email = email;
        user.password = password;
        user.fname = fname;
        user.lname = lname;
        user.fbid = fbid;
        user.googleid = googleid;
        users.put(user.custid, user);
        return user;
    }

    /** By the social id given (fbid or googleid), else by email and password. */
    private void login(StubServer.Req req) throws IOException {
        User found = null;
        for (User user : users.values()) {
            boolean match = !req.p("fbid").isEmpty() ? req.p("fbid").equals(user.fbid)
                    : !req.p("googleid").isEmpty() ? req.p("googleid").equals(user.googleid)
                    : user.email.equalsIgnoreCase(req.p("email")) && user.password.equals(req.p("password"));
            if (match) found = user;
        }
        if (found == null) {
            req.json(reply(false, "The email or password is wrong, or the account is not registered."));
            return;
        }
        String token = UUID.randomUUID().toString();
        sessions.put(token, found.custid);
        req.exchange.getResponseHeaders().set("token", token);
        Map<String, Object> body = reply(true, "Welcome, " + found.fname + ".");
        body.put("data", map("custid", found.custid, "email", found.email, "fname", found.fname, "lname", found.lname, "picture", found.picture));
        req.json(body);
    }

    /** The user's favourite pages; "version" is a digest of them, and a request with the same version gets "Same version.". */
    private void favourites(StubServer.Req req, User user) throws IOException {
        if (user == null) {
            req.json(reply(false, "Please log in first."));
            return;
        }
        List<Object> result = new ArrayList<>();
        for (String favourite : user.favourites) {
            String id = favourite.substring(0, favourite.indexOf(':'));
            Catalogue.Issue issue = catalogue.issue(id);
            result.add(map("id", id, "page", favourite.substring(id.length() + 1), "title", issue == null ? "" : s(issue.lot, "name"),
                    "item_date", issue == null ? "" : issue.date.toString(),
                    "thumbnail", issue == null ? "" : issue.files(req.base()) + "/draft/" + id + "/thumbnail.png"));
        }
        String version = Integer.toHexString(StubServer.GSON.toJson(result).hashCode());
        if (version.equals(req.p("version"))) req.json(map("result", "Same version."));
        else req.json(map("state", "success", "version", version, "result", result));
    }

    /** magid and page may be comma-joined lists of equal length. */
    private void changeFavourites(StubServer.Req req, User user, boolean add) throws IOException {
        String[] ids = req.p("magid").split(",");
        String[] pages = req.p("page").split(",");
        if (user == null || ids.length != pages.length) {
            req.json(reply(false, user == null ? "Please log in first." : "The request is not valid."));
            return;
        }
        for (int i = 0; i < ids.length; i++) {
            if (catalogue.issue(ids[i].trim()) == null || !pages[i].trim().matches("\\d+")) {
                req.json(reply(false, "No such paper or page."));
                return;
            }
        }
        for (int i = 0; i < ids.length; i++) {
            String favourite = ids[i].trim() + ":" + pages[i].trim();
            if (add) user.favourites.add(favourite);
            else user.favourites.remove(favourite);
        }
        req.json(reply(true, add ? "Added to your collection." : "Removed from your collection."));
    }

    /** Redirects to .../coupon/success.php or .../coupon/fail.php?state=Fail&message=... */
    private void redeem(StubServer.Req req, User user) throws IOException {
        String[] coupon = coupons.get(req.p("coupon"));
        String error = user == null ? "Please log in first." : coupon == null ? "This coupon code is not valid."
                : coupon[2] != null ? "This coupon has already been used." : null;
        String next = req.base() + "epaper/e-commerce/coupon/";
        if (error == null) {
            coupon[2] = user.custid;
            LocalDate last = user.subscriptions.get(coupon[0]);
            LocalDate from = last == null || last.isBefore(LocalDate.now()) ? LocalDate.now() : last;
            user.subscriptions.put(coupon[0], from.plusDays(Long.parseLong(coupon[1])));
            next += "success.php";
        } else {
            next += "fail.php?state=Fail&message=" + URLEncoder.encode(error, "UTF-8");
        }
        req.redirect(next);
    }

    private void plans(StubServer.Req req, User user) throws IOException {
        StringBuilder body = new StringBuilder("<ul>");
        for (JsonObject edition : catalogue.editions.values()) {
            if (edition.get("free").getAsBoolean()) continue;
            LocalDate last = user == null ? null : user.subscriptions.get(s(edition, "id"));
            body.append("<li>").append(StubServer.escape(s(edition, "title"))).append(", ").append(s(edition, "price")).append(" a day: ")
                    .append(last != null && !last.isBefore(LocalDate.now()) ? "subscribed until " + last
                            : "<a href=\"purchase.php?custid=" + req.p("custid") + "&amp;edition=" + s(edition, "id") + "\">subscribe for 30 days</a>")
                    .append("</li>");
        }
        req.html("Subscription plans", body + "</ul>");
    }

    /** GET /stub/OP?...: the state test code reads and sets; answers text, one item a line. */
    private void admin(StubServer.Req req, String op) throws IOException {
        User user = byEmail(req.p("email"));
        List<String> out = new ArrayList<>();
        switch (op) {
            case "reset":
                reset();
                break;
            case "addUser":
                out.add(addUser(req.p("email"), req.p("password"), req.p("fname"), req.p("lname"), req.p("fbid"), req.p("googleid")).custid);
                break;
            case "setAlert":
                config.add("alert", StubServer.GSON.toJsonTree(map("id", Integer.parseInt(req.p("id")), "message", req.p("message"), "redirect_url", req.p("url"))));
                break;
            case "fail":
                failPath = req.p("path");
                failures = Integer.parseInt(req.p("times"));
                failCode = Integer.parseInt(req.p("code"));
                break;
            case "setMaintenance":
                config.addProperty("maintenance", Boolean.parseBoolean(req.p("on")));
                break;
            case "addCoupon":
                coupons.put(req.p("code"), new String[]{req.p("edition"), req.p("days"), null});
                break;
            case "deviceTokens":
                out.addAll(deviceTokens);
                break;
            default:
                if (user == null) {
                    req.status(404, "text/plain", ("No user " + req.p("email")).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                userOp(req, op, user, out);
        }
        req.status(200, "text/plain; charset=utf-8", String.join("\n", out).getBytes(StandardCharsets.UTF_8));
    }

    private void userOp(StubServer.Req req, String op, User user, List<String> out) {
        switch (op) {
            case "subscribe":
                user.subscriptions.put(req.p("edition"), LocalDate.now().plusDays(Long.parseLong(req.p("days"))));
                break;
            case "addCopies":
                user.copies += Integer.parseInt(req.p("count"));
                break;
            case "setPaid":
                user.paid = true;
                break;
            case "expireSessions":
                sessions.entrySet().removeIf(e -> e.getValue().equals(user.custid) && expiredSessions.add(e.getKey()));
                break;
            case "favourites":
                out.addAll(user.favourites);
                break;
            case "devices":
                out.addAll(user.devices);
                break;
            case "user":
                out.addAll(Arrays.asList("custid=" + user.custid, "password=" + user.password, "fname=" + user.fname,
                        "lname=" + user.lname, "picture=" + user.picture, "subscriptions=" + user.subscriptions.keySet()));
                break;
            default:
                throw new IllegalArgumentException("Unknown /stub/ request " + op);
        }
    }
}
