/*
 * Runs the membership flows from MainActivity's Profile tab against StubBackend: email login and
 * logout, session expiry, Google and Facebook sign-in, registration from the guest popup,
 * forgotten password, profile and password edits, and coupon redemption. setUp adds the test user
 * to the server, sets the no-popup preference and clears both social accounts, so each test starts
 * on the login form. Screens started from the profile are built from the intents queued on the
 * shadow activity, and their results are passed back with receiveResult, so each step depends on
 * the state left by the one before. Assertions read view visibility, dialog texts and the user
 * fields that the server stores.
 */
package com.cyvalor.eunited.ui.fragment.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvalor.eunited.R;
import com.cyvalor.eunited.testing.StubBackend;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.EpaperChangePasswordActivity;
import com.cyvalor.eunited.ui.activity.EpaperEditProfileActivity;
import com.cyvalor.eunited.ui.activity.EpaperPurchaseHistory;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.membership.CouponDialog;
import com.cyvalor.eunited.ui.activity.membership.ExistingUserActivity;
import com.cyvalor.eunited.ui.activity.membership.ForgotPasswordActivity;
import com.cyvalor.eunited.ui.activity.membership.RegisterActivity;
import com.cyvalor.eunited.ui.activity.membership.TermsRegisterActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

/** J11-J15 through the Profile tab of MainActivity against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * The account added to the server in setUp; the login form is filled with these values.
     */
    private static final String EMAIL = "ann@example.com", PASS = "secret1";
    private StubBackend server;
    private MainActivity main;

    @Before
    public void setUp() {
        server = StubBackend.start();
        server.addUser(EMAIL, PASS, "Ann", "Lee");
        // true suppresses the existing-user popup so the profile shows the login form directly;
        // the guest-popup test sets it back to false.
        noPop(true);
        // Both social accounts are cleared, so a social sign-in click before a test sets an
        // account logs no one in.
        LoginManager.setAccount(null, null, null, null);
        GoogleSignIn.setAccount(null, null, null, null);
    }

    @Test
    public void logsInAndOutByEmailAndRefusesAnEmptyField() {
        main = openProfile();
        // An empty email is refused with a warning dialog, and the logout layout staying hidden
        // shows that no login happened.
        logIn("", PASS);
        assertTrue(dialogText().contains(main.getString(R.string.login_empty_warning_text)));
        assertFalse(shown(R.id.membership_layout_logout));
        logIn(EMAIL, PASS);
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
        assertEquals("Ann Lee", text(R.id.membership_textview_username));
        // A successful login must leave at least one device recorded on the server for that user.
        assertFalse(server.devices(EMAIL).isEmpty());

        // A freshly built MainActivity must still show the profile, so the login outlives the
        // activity.
        main = openProfile();
        assertTrue("a logged-in user sees the profile", shown(R.id.membership_layout_logout));
        logOut();
        assertEquals(LoginFragment.GUEST, BaseActivity.currentUser.getUserID());
    }

    @Test
    public void anExpiredSessionEndsWithItsDialog() {
        main = openProfile();
        logIn(EMAIL, PASS);
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
        // After the server expires the session, a new MainActivity must show a "Session has
        // expired" dialog and reset the user to GUEST.
        server.expireSessions(EMAIL);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubBackend.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains("Session has expired")));
        assertEquals(LoginFragment.GUEST, BaseActivity.currentUser.getUserID());
    }

    @Test
    public void socialSignInLogsInByItsIdAndSendsAnUnknownOneToRegister() {
        main = openProfile();
        // With no accounts set, neither the Google result nor the Facebook click logs anyone in.
        googleSignIn();
        main.findViewById(R.id.btn_facebook_custom).performClick();
        idle();
        assertEquals("no account: cancelled", LoginFragment.GUEST, BaseActivity.currentUser.getUserID());

        GoogleSignIn.setAccount("g7", "dan@example.com", "Dan", "Oh");
        // A Google account the server does not know leads to a dialog; its Yes starts
        // RegisterActivity with the Google id as an extra.
        yesAfter(this::googleSignIn).performClick();
        assertEquals("g7", registerIntent().getStringExtra(RegisterActivity.REGISTER_GOOGLE_PLUS_ID));

        LoginManager.setAccount("fb42", "cat@example.com", "Cat", "Wu");
        yesAfter(() -> main.findViewById(R.id.btn_facebook_custom).performClick()).performClick();
        // The Facebook account's email and first name prefill the register form; after
        // registering, the next Facebook click logs in directly with that email.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, registerIntent()).setup().get();
        assertEquals("cat@example.com", ((EditText) register.findViewById(R.id.et_register_email)).getText().toString());
        assertEquals("Cat", ((EditText) register.findViewById(R.id.et_register_first_name)).getText().toString());
        register(register, "catpass1", "catpass1");

        main.findViewById(R.id.btn_facebook_custom).performClick();
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
        assertEquals("cat@example.com", BaseActivity.currentUser.getUserEmail());
    }

    /** The Google button; the sign-in screen answers with the stand-in's Intent, and an account makes one login request. */
    private void googleSignIn() {
        main.findViewById(R.id.btn_google_custom).performClick();
        // The sign-in activity must be started with GOOGLE_PLUS_SIGNIN_RETURN_CODE; its own intent
        // is handed back as the result, so any account extras such as id come with it.
        Intent signIn = started(main, LoginFragment.GOOGLE_PLUS_SIGNIN_RETURN_CODE).intent;
        int before = ShadowDialog.getShownDialogs().size();
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, signIn);
        // One new progress dialog is expected exactly when the result carries an id, and none for
        // a sign-in without an account.
        assertEquals("progress dialogs of login requests", before + (signIn.hasExtra("id") ? 1 : 0), ShadowDialog.getShownDialogs().size());
    }

    private Intent registerIntent() {
        // Drains the started-activity queue until a RegisterActivity intent appears, discarding
        // the others; an intent with no component compares as null and is skipped.
        for (Intent intent; (intent = shadowOf(main).getNextStartedActivity()) != null; ) {
            if (RegisterActivity.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName())) return intent;
        }
        throw new AssertionError("RegisterActivity not started");
    }

    @Test
    public void theGuestPopupLeadsToRegisterAndTheNewUserLogsIn() {
        // false lets the existing-user popup be started when the profile opens.
        noPop(false);
        main = openProfile();
        IntentForResult popup = started(main, LoginFragment.EXISTING_USER_REQUEST_CODE);
        ExistingUserActivity existing = Robolectric.buildActivity(ExistingUserActivity.class, popup.intent).setup().get();
        existing.findViewById(R.id.existing_user_main_register).performClick();
        // The popup's own result code and intent are passed back to MainActivity, which then
        // starts RegisterActivity.
        shadowOf(main).receiveResult(popup.intent, shadowOf(existing).getResultCode(), shadowOf(existing).getResultIntent());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        register.findViewById(R.id.tv_register_terms).performClick();
        Intent terms = shadowOf(register).getNextStartedActivity();
        TermsRegisterActivity page = Robolectric.buildActivity(TermsRegisterActivity.class, terms).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.terms_webview)).getLastLoadedUrl();
        // The server must return a non-empty body for the URL the terms page loaded.
        assertFalse(server.get(url).isEmpty());

        ((EditText) register.findViewById(R.id.et_register_email)).setText("bob@example.online");
        ((EditText) register.findViewById(R.id.et_register_first_name)).setText("Bob");
        ((EditText) register.findViewById(R.id.et_register_last_name)).setText("Ng");
        // With both password fields still empty, submit is refused with the fill-in message.
        register.findViewById(R.id.iv_submit).performClick();
        assertTrue(dialogText().contains(register.getString(R.string.register_fill_in_text)));
        // Mismatched passwords take the branch of register() that expects no dialog, and the
        // mismatch text must be shown.
        register(register, "bobpass1", "bobpass2");
        assertTrue(dialogText().contains(register.getString(R.string.register_password_mismatch_text)));
        register(register, "bobpass1", "bobpass1");

        logIn("bob@example.online", "bobpass1");
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
    }

    @Test
    public void forgotPasswordRefusesAWrongEmailThenSendsANewPassword() {
        main = openProfile();
        main.findViewById(R.id.membership_button_forgetpassword).performClick();
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText email = forgot.findViewById(R.id.et_forgot_email);
        // This address fails the format check; the field keeping its text shows that no request
        // was sent.
        email.setText("ann@example");
        forgot.findViewById(R.id.iv_submit).performClick();
        assertTrue(dialogText().contains(forgot.getString(R.string.message_email_format_wrong)));
        assertEquals("no request sent", "ann@example", email.getText().toString());

        email.setText(EMAIL);
        // A valid address leads to a confirmation dialog whose Yes finishes the activity; the
        // server then holds a new password, which must work for login.
        yesAfter(() -> forgot.findViewById(R.id.iv_submit).performClick()).performClick();
        assertTrue(forgot.isFinishing());
        String newPassword = server.user(EMAIL).get("password");
        assertFalse(PASS.equals(newPassword));
        logIn(EMAIL, newPassword);
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
    }

    @Test
    public void editsTheProfileChangesThePasswordAndLogsInWithTheNewOne() {
        main = openProfile();
        logIn(EMAIL, PASS);
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
        main.findViewById(R.id.membership_button_change_password).performClick();
        EpaperEditProfileActivity edit = Robolectric.buildActivity(EpaperEditProfileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A 320x320 bitmap under "data", delivered as request code 1, gives the profile a picture
        // to upload.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        shadowOf(edit).callOnActivityResult(1, Activity.RESULT_OK, photo);
        // Only the next editprofile.php call fails with 500, so the first save shows the error
        // title followed by the code, and the second save stores the new first name and a
        // non-empty picture.
        server.fail("editprofile.php", 1, 500);
        edit.findViewById(R.id.iv_save).performClick();
        StubBackend.await(() -> dialogText().contains(edit.getString(R.string.dialog_error_title) + " 500"));
        ((EditText) edit.findViewById(R.id.et_edit_first)).setText("Annie");
        edit.findViewById(R.id.iv_save).performClick();
        StubBackend.await(() -> "Annie".equals(server.user(EMAIL).get("fname")) && !server.user(EMAIL).get("picture").isEmpty());

        edit.findViewById(R.id.tv_change_password).performClick();
        EpaperChangePasswordActivity change = Robolectric.buildActivity(EpaperChangePasswordActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) change.findViewById(R.id.et_old_password)).setText(PASS);
        ((EditText) change.findViewById(R.id.et_new_password)).setText("newpass1");
        ((EditText) change.findViewById(R.id.et_confirm_password)).setText("newpass1");
        change.findViewById(R.id.iv_confirm).performClick();
        StubBackend.await(() -> "newpass1".equals(server.user(EMAIL).get("password")));

        logOut();
        // The old password must now be refused with a Yes dialog, and the login form stays up.
        yesAfter(() -> logIn(EMAIL, PASS)).performClick();
        assertFalse("the old password is refused", shown(R.id.membership_layout_logout));
        logIn(EMAIL, "newpass1");
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
    }

    @Test
    public void redeemsAValidCouponAndRefusesAnInvalidOne() throws Exception {
        // Coupon WELCOME is tied to subscription id 11, which the final assertion looks for after
        // redemption.
        server.addCoupon("WELCOME", "11", 30);
        main = openProfile();
        logIn(EMAIL, PASS);
        StubBackend.await(() -> shown(R.id.membership_layout_logout));
        main.findViewById(R.id.membership_button_purchase_history).performClick();
        // The purchase-history intent is taken off the queue here, so started() later sees the
        // coupon request first.
        assertEquals(EpaperPurchaseHistory.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // An unknown code must give the "Fail" title and keep its text in the field; a valid code
        // must give the success title, clear the field and add subscription 11.
        assertEquals("Fail", redeem("NOPE"));
        assertEquals("NOPE", text(R.id.membership_edittext_promo_code));
        assertEquals(main.getString(R.string.store_purchase_success_title), redeem("WELCOME"));
        assertEquals("", text(R.id.membership_edittext_promo_code));
        assertTrue(server.user(EMAIL).get("subscriptions").contains("11"));
    }

    /** Redeems the code through CouponDialog, whose page redirect is followed here as a WebView would; returns the state shown. */
    private String redeem(String code) throws Exception {
        ((EditText) main.findViewById(R.id.membership_edittext_promo_code)).setText(code);
        main.findViewById(R.id.membership_button_redeem).performClick();
        IntentForResult request = started(main, LoginFragment.COUPON_REDEEM_REQUEST_CODE);
        assertEquals(code, request.intent.getStringExtra("couponKey"));
        CouponDialog coupon = Robolectric.buildActivity(CouponDialog.class, request.intent).setup().get();
        WebView web = coupon.findViewById(R.id.store_purchase_webview);
        // The redirect is read with a connection that does not follow it, and the Location header
        // is resolved against the page URL so a relative target still works.
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        page.setInstanceFollowRedirects(false);
        String next = new URL(page.getURL(), page.getHeaderField("Location")).toString();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling shouldOverrideUrlLoading and onPageFinished with the target lets CouponDialog
        // react as though its WebView had loaded it, which sets the dialog's result.
        client.shouldOverrideUrlLoading(web, next);
        client.onPageFinished(web, next);
        shadowOf(main).receiveResult(request.intent, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The title is read before the positive button dismisses the dialog; idle then runs what
        // that click posted.
        String state = String.valueOf(shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return state;
    }

    private MainActivity openProfile() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab click posts its fragment change, so the looper is idled before views are looked
        // up.
        main.findViewById(R.id.profile).performClick();
        idle();
        return main;
    }

    private void logIn(String email, String password) {
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginEmail)).setText(email);
        ((EditText) main.findViewById(R.id.membership_edittext_userLoginPass)).setText(password);
        main.findViewById(R.id.membership_button_login).performClick();
        // idle runs the work the click posted; callers wait with StubBackend.await when the
        // server's answer must arrive first.
        idle();
    }

    private void logOut() {
        main.findViewById(R.id.membership_button_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        StubBackend.await(() -> shown(R.id.membership_layout_login));
    }

    private static void register(RegisterActivity register, String password, String repeated) {
        ((EditText) register.findViewById(R.id.et_register_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_register_confirm_password)).setText(repeated);
        // Mismatched passwords show no dialog with a Yes button, so submit is clicked directly;
        // yesAfter would wait for such a dialog.
        if (!password.equals(repeated)) {
            register.findViewById(R.id.iv_submit).performClick();
            return;
        }
        // Equal passwords lead to a dialog whose Yes must finish the register activity.
        yesAfter(() -> register.findViewById(R.id.iv_submit).performClick()).performClick();
        assertTrue("registered", register.isFinishing());
    }

    private static IntentForResult started(Activity activity, int requestCode) {
        // Removes the next started-for-result activity from the queue and requires the expected
        // request code.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static void noPop(boolean set) {
        // The same name is used both as the preferences file and as the key.
        RuntimeEnvironment.getApplication().getSharedPreferences(ExistingUserActivity.NO_POPUP_AGAIN, 0).edit()
                .putBoolean(ExistingUserActivity.NO_POPUP_AGAIN, set).commit();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both return false.
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Runs the action and returns the Yes button of the single-button dialog it leads to. */
    private static View yesAfter(Runnable action) {
        // The count taken before the action lets the wait tell a new dialog apart from one already
        // open.
        int before = ShadowDialog.getShownDialogs().size();
        action.run();
        StubBackend.await(() -> ShadowDialog.getShownDialogs().size() > before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.YesButton) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.YesButton);
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With no dialog yet the result is empty, so the caller's contains check fails.
        return dialog == null ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View view) {
        // A TextView, including subclasses such as EditText and Button, adds its text and a
        // newline and is not descended into; any other view that is not a ViewGroup adds nothing.
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static void idle() {
        // Runs every task already due on the main looper without advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
