package com.cyvalor.eunited.testing;

import android.os.Looper;

import com.cyvalor.eunited.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The tests' handle on the stand-in backend of stubs/server. {@link #start()} runs the server once
 * per JVM on the host and port of the app's api_base_url and clears its state (users, sessions,
 * favourites, coupons, subscriptions, alert and maintenance back to data/base_config.json). The
 * handle changes and reads that state through the server's /stub/ requests, so it works from any
 * Robolectric sandbox.
 * <p>
 * Catalogue (stubs/server/data/catalogue.json): editions "11" (paid, day) with sections "101" and
 * "102", "12" (paid, night) with section "103", "21" (free) with section "201"; lot categories 1-4,
 * one per section in that order. Lots 1-3 publish today and 1, 2 and 4 days ago, lot 4 today and 4
 * days ago; nothing 3 days ago. {@link #bookId} gives a paper's id.
 * <p>
 * Nobody has paid until a test says so: {@link #subscribe}, {@link #addCoupon} (redeemed through
 * url_coupon_php, which answers a redirect: an unknown, used or guest redeem to
 * .../coupon/fail.php?state=Fail&message=..., a valid one to .../coupon/success.php),
 * {@link #addCopies}, {@link #setPaid} (purchase.php then sells). Login replies carry a new
 * session "token" header, which later requests send back as "Authorization: Bearer ..."; after
 * {@link #expireSessions}, replies to requests with one of the user's old tokens carry the header
 * "shouldLogout: 1".
 */
public final class StubBackend {

    private final String base;

    private StubBackend(String base) {
        this.base = base;
    }

    public static StubBackend start() {
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url).replaceAll("/+$", "");
        URI uri = URI.create(base);
        try {
            StubServer.start(uri.getHost(), uri.getPort());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        StubBackend backend = new StubBackend(base);
        backend.call("reset");
        return backend;
    }

    /**
     * Runs the main looper while real time passes (delayed tasks come due as they would), until
     * the condition holds; fails after 30 seconds (a loaded machine can be slow).
     */
    public static void await(BooleanSupplier condition) {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("Condition not met within 30 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The id of lot category 1-4's paper of that many days ago. */
    public static String bookId(int daysAgo, int lotCategory) {
        long date = Long.parseLong(LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.BASIC_ISO_DATE));
        return String.valueOf(date * 100 + lotCategory);
    }

    /** Registers a member directly; returns the custid. */
    public String addUser(String email, String password, String firstName, String lastName) {
        return call("addUser", "email", email, "password", password, "fname", firstName, "lname", lastName).get(0);
    }

    /** Gives the user the edition in full from today for that many days. */
    public void subscribe(String email, String editionId, int days) {
        call("subscribe", "email", email, "edition", editionId, "days", String.valueOf(days));
    }

    /** A coupon code that gives the edition for that many days, once. */
    public void addCoupon(String code, String editionId, int days) {
        call("addCoupon", "code", code, "edition", editionId, "days", String.valueOf(days));
    }

    /** Prepaid copies (copycount.php / usecopy.php). */
    public void addCopies(String email, int count) {
        call("addCopies", "email", email, "count", String.valueOf(count));
    }

    /** The billing of purchase.php answers paid for this user. */
    public void setPaid(String email) {
        call("setPaid", "email", email);
    }

    /** base_config's alert: id 1-5, message, redirect URL (data/base_config.json sets id 5, "Welcome"). */
    public void setAlert(int id, String message, String redirectUrl) {
        call("setAlert", "id", String.valueOf(id), "message", message, "url", redirectUrl);
    }

    /** The next times base_config.php calls answer HTTP code (0: the connection closes with no reply). */
    public void failBaseConfig(int times, int code) {
        fail("base_config.php", times, code);
    }

    /** The same for another request of the API, e.g. "editprofile.php". */
    public void fail(String php, int times, int code) {
        call("fail", "path", php, "times", String.valueOf(times), "code", String.valueOf(code));
    }

    /** deviceCheck.php answers maintenance "true". */
    public void setMaintenance(boolean on) {
        call("setMaintenance", "on", String.valueOf(on));
    }

    public void expireSessions(String email) {
        call("expireSessions", "email", email);
    }

    /** The user's favourite pages as "bookId:page". */
    public List<String> favourites(String email) {
        return call("favourites", "email", email);
    }

    /** The device ids the user's devices registered (deviceCheck.php type "add"). */
    public List<String> devices(String email) {
        return call("devices", "email", email);
    }

    /** The push tokens addDeviceToken.php stored. */
    public List<String> deviceTokens() {
        return call("deviceTokens");
    }

    /** custid, password (e.g. after forgetPass.php), fname, lname, picture, subscriptions (edition ids). */
    public Map<String, String> user(String email) {
        Map<String, String> user = new LinkedHashMap<>();
        for (String line : call("user", "email", email)) user.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
        return user;
    }

    /** The body of a page of the server (a path such as "/epaper/..." or a whole URL). */
    public String get(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url.startsWith("/") ? base + url : url).openConnection();
            if (connection.getResponseCode() != 200) throw new AssertionError(url + " answered " + connection.getResponseCode());
            try (InputStream in = connection.getInputStream()) {
                return new String(StubServer.readAll(in), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private List<String> call(String op, String... params) {
        StringBuilder url = new StringBuilder("/stub/" + op + "?");
        try {
            for (int i = 0; i < params.length; i += 2) url.append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8")).append('&');
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        String body = get(url.toString());
        return body.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(body.split("\n")));
    }
}
