/*
 * Shows either a sign-in panel or, once BaseActivity.currentUser holds a non-guest user, a profile
 * panel with a subscription-history web page. Email/password, Facebook and Google sign-in all end
 * in Login, which posts to the login endpoint through Retrofit. On success Login replaces
 * BaseActivity.currentUser, registers it with LoginAccessController, logs an analytics event and
 * calls initLayout to switch panels. The social flows first fill the shared social* fields, which
 * the failure dialog in Login later reads to prefill RegisterActivity. Logout confirms, calls the
 * logout endpoint and, when the session is judged over, clears the stored bearer token that the
 * profile WebView sends as an Authorization header.
 */
package com.cyvalor.eunited.ui.fragment.membership;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.cyvalor.eunited.R;
import com.cyvalor.eunited.models.LoginUser;
import com.cyvalor.eunited.models.general.GeneralResponse;
import com.cyvalor.eunited.models.profile.login.ProfileLoginResponse;
import com.cyvalor.eunited.ui.activity.BaseActivity;
import com.cyvalor.eunited.ui.activity.EpaperEditProfileActivity;
import com.cyvalor.eunited.ui.activity.EpaperPurchaseHistory;
import com.cyvalor.eunited.ui.activity.MainActivity;
import com.cyvalor.eunited.ui.activity.SubscriptionPlan;
import com.cyvalor.eunited.ui.activity.membership.CouponDialog;
import com.cyvalor.eunited.ui.activity.membership.ExistingUserActivity;
import com.cyvalor.eunited.ui.activity.membership.ForgotPasswordActivity;
import com.cyvalor.eunited.ui.activity.membership.RegisterActivity;
import com.cyvalor.eunited.utils.App;
import com.cyvalor.eunited.utils.AppPreference;
import com.cyvalor.eunited.utils.AppUtils;
import com.cyvalor.eunited.utils.DialogUtilities;
import com.cyvalor.eunited.utils.LoginAccessController;
import com.cyvalor.eunited.view.network.ApiClient;
import com.cyvalor.eunited.view.network.ApiServices;
import com.cyvalor.jsonDownloader.JsonDownloader;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ConnectionCallbacks and OnConnectionFailedListener methods serve the GoogleApiClient built
 * in initGOOGLEPLUS, while the custom Google button wired in onCreateView goes through
 * GoogleSignInClient and onActivityResult instead.
 */
public class LoginFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private View rootView;
    private String loginRequestLink;
    private String logoutRequestLink;
    private BaseActivity activity;
    private CallbackManager callbackManager;
    /**
     * Name of the SharedPreferences file that initTextView reads; KEY_FULL_NAME is looked up in
     * it, and GUEST is the value used when the key is absent.
     */
    public static final String SHARE_PREFRENCES_NAME = "user";
    public static final String KEY_FULL_NAME = "userFullName";
    private EditText userEmail;
    private EditText userPass;

    private LoginButton loginButton;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Filled by the Facebook Graph callback, handleSignInResult or onConnected before Login runs.
     * They stay set afterwards, so a later failed login can still use them to prefill
     * RegisterActivity.
     */
    private String socialEmail;
    private String socialID;
    private String socialGender;
    private String socialPicture;
    private String socialFirstName;
    private String socialLastName;
    /**
     * Last typed password, kept so the success branch of Login can hand it to the new LoginUser.
     */
    private String passwordtxt;
    private String socialPlatform;
    private EditText promoCodeEditText;


    /**
     * Rebuilt on every initProfileWebView call; profileURL is the list handed to MyPagerAdapter.
     */
    String url;
    String[] urlArray;
    ArrayList<String> profileURL;

    /**
     * These IDs serve as case labels in buttonOnClickListener, so they must stay constant
     * expressions (final and initialised from R.id constants) or the switch will not compile.
     */
    private final int BUTTON_LOGIN = R.id.membership_button_login;
    private final int BUTTON_FORGOT_PASS = R.id.membership_button_forgetpassword;
    private final int BUTTON_LOGOUT = R.id.membership_button_logout;
    private final int BUTTON_CHANGE_PASSWORD = R.id.membership_button_change_password;
    private final int BUTTON_REGISTER = R.id.tv_sign_up;
    private final int BUTTON_GOOGLE_PLUS = R.id.membership_button_google_plus_button;
    private final int BUTTON_FACEBOOK_LOGIN = R.id.membership_button_facebook_login;
    private final int TEXT_VIEW_EMAIL = R.id.membership_textview_useremail;
    private final int TEXT_VIEW_GENDER = R.id.membership_textview_usergender;
    private final int TEXT_VIEW_NAME = R.id.membership_textview_username;
    private final int TEXT_VIEW_SUB = R.id.membership_textview_usersub;
    private final int LAYOUT_LOGIN = R.id.membership_layout_login;
    private final int LAYOUT_LOGOUT = R.id.membership_layout_logout;

    /**
     * Login type tags passed to Login and kept in socialPlatform; startRegisterActivityWithBundle
     * compares against LOGIN_FACKEBOOK to pick the ID key.
     */
    public static final String LOGIN_NORMAL = "normal";
    public static final String LOGIN_FACKEBOOK = "fb_id";
    public static final String LOGIN_GOOGLE_PLUS = "google_plus";

    /**
     * Shared by the GoogleSignInClient intent in signIn and by the resolution started in
     * onConnectionFailed; onActivityResult handles both with getSignedInAccountFromIntent.
     */
    public static final int GOOGLE_PLUS_SIGNIN_RETURN_CODE = 124;
    private GoogleApiClient mGoogleApiClient;
    private TextView register;
    /**
     * User name that marks a signed-out user; onCreateView, initLayout and initTextView's default
     * all depend on this exact string.
     */
    public static final String GUEST = "GUEST";
    ApiServices apiInterface;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Casts getActivity to BaseActivity to build the alert, so it may only run while the fragment
     * is attached to a BaseActivity.
     */
    private JsonDownloader.JsonCallbackFail loginFail = new JsonDownloader.JsonCallbackFail() {
        @Override
        public void onFinishDownloadFail() {
            ((BaseActivity) getActivity()).createAlert(R.string.dialog_login_fail_title, R.string.dialog_login_fail_message, null).show();
        }
    };

    /**
     * Stops onConnectionFailed from starting a second resolution while one is already pending.
     */
    private boolean mIsResolving = false;

    /**
     * Set when a Plus sign-in is requested and cleared in onConnected once the connection
     * succeeds.
     */
    private boolean mShouldResolve = false;

    /**
     * Only starts the connection; the outcome arrives in onConnected or onConnectionFailed.
     */
    private void onSignInClicked() {
        mShouldResolve = true;
        mGoogleApiClient.connect();
    }

    /**
     * Returns RESULT_OK with the activity's own launch intent, so the caller of the host activity
     * receives the same extras it sent.
     */
    protected void closeActivityAndRefresh() {
        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
        getActivity().finish();
    }


    /**
     * Request codes and result extras shared with ExistingUserActivity and CouponDialog;
     * CouponDialog's result must carry the state and message under these keys.
     */
    public static final int EXISTING_USER_REQUEST_CODE = 2000;
    public static final int COUPON_REDEEM_REQUEST_CODE = 990;
    public static final String COUPON_REDEEM_STATE_KEY = "state";
    public static final String COUPON_REDEEM_MESSAGE_KEY = "message";

    /**
     * Routes results by request code: the Google code goes to handleSignInResult,
     * EXISTING_USER_REQUEST_CODE replays a button choice, 200 with RESULT_OK closes the host, and
     * a successful coupon redeem opens a state dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("GOOGLE", String.valueOf(requestCode));

        if (requestCode == GOOGLE_PLUS_SIGNIN_RETURN_CODE) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }

        if (requestCode == Activity.RESULT_OK) {
            return;
        }

        if (requestCode == EXISTING_USER_REQUEST_CODE) {
            // ExistingUserActivity must return an intent with a non-null "buttonClick" extra,
            // because both the intent and the extra are dereferenced here.
            autoClickButton(data.getStringExtra("buttonClick"));
        }

        if (requestCode == 200) {
            if (resultCode == Activity.RESULT_OK) {
                closeActivityAndRefresh();
            }
        }

        // Every result that is not a successful coupon redeem is passed to the Facebook
        // CallbackManager, which is how the LoginButton's result reaches FacebookLoginCallback.
        if (requestCode == COUPON_REDEEM_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            createStateDialog(data.getStringExtra(COUPON_REDEEM_STATE_KEY),
                    data.getStringExtra(COUPON_REDEEM_MESSAGE_KEY));
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


    }

    /**
     * getResult throws ApiException when sign-in is cancelled or fails; then the trace is printed
     * and no login is attempted. On success only ID, names and email are refreshed, so gender and
     * picture keep whatever an earlier flow stored.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            socialPlatform = LOGIN_GOOGLE_PLUS;
            socialID = account.getId();
            socialFirstName = account.getGivenName();
            socialLastName = account.getFamilyName();
            socialEmail = account.getEmail();

            Log.d("GOOGLE ID",socialID);

            loginWithSocialApp();
        } catch (ApiException e) {
            e.printStackTrace();
        }
    }

    /**
     * "register" replays a tap on the sign-up text, which buttonOnClickListener turns into
     * RegisterActivity; "resetPass" opens ForgotPasswordActivity with the main text as its extra;
     * any other value does nothing.
     */
    private void autoClickButton(String btnType) {
        if(btnType.equals("register")) {
            register.performClick();
        }
        if(btnType.equals("resetPass")) {
            Intent intent = new Intent(activity, ForgotPasswordActivity.class);
            intent.putExtra("buttonClick", getString(R.string.forgot_password_main_text));
            startActivity(intent);
        }
    }

    /**
     * Tapping OK reloads the profile page and clears the promo code unless state is null or
     * exactly "Fail" (case-sensitive), so "fail" in lower case still counts as success here.
     */
    private void createStateDialog(final String state, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(state);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.dialog_ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (state != null) {
                            if (!state.equals("Fail")) {
                                initProfileWebView();
                                promoCodeEditText.setText("");
                            }
                        }
                    }
                });
        builder.show();
    }

    /**
     * The host must be a MainActivity, and so also a BaseActivity, because both getActivity and
     * getContext are cast without checks. Inflating with a null parent means layout params from
     * the container are not applied.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.membership_login_layout, null);
        activity = (BaseActivity) getActivity();
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setProfile();
        mainActivity.changeBackToNav();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity);

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // Requests an ID token and email; the same client is signed out in logoutUserApi.
        mGoogleSignInClient = GoogleSignIn.getClient(mainActivity, gso);

        // The visible image buttons forward taps to the SDK buttons in the layout; the Facebook
        // LoginButton then starts its own login, and its result comes back through
        // callbackManager.
        ImageView mImageView_FB = (ImageView) rootView.findViewById(R.id.btn_facebook_custom);
        final Button orignal_fb = (Button) rootView.findViewById(R.id.membership_button_facebook_login);
        mImageView_FB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orignal_fb.performClick();
            }
        });

        ImageView mImageView_google = (ImageView) rootView.findViewById(R.id.btn_google_custom);
        final SignInButton orignal_google = (SignInButton) rootView.findViewById(R.id.membership_button_google_plus_button);
        mImageView_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("GOOGLE","BUTTON CLICKED");
                // signIn is what actually launches the Google flow; the performClick only triggers
                // whatever listener the SignInButton itself has.
                orignal_google.performClick();
                signIn();
            }
        });

        TextView historyButton = rootView.findViewById(R.id.membership_button_purchase_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getContext(),EpaperPurchaseHistory.class);
                // The history URL carries the user ID, a key from AppUtils and the current unix
                // timestamp, built at tap time so the timestamp is fresh.
                intent.putExtra("url","https://app.example/epaper/e-commerce/api_v2/subscriptionHistoryList.php?id="+BaseActivity.currentUser.getUserID()+"&vccode="+AppUtils.INSTANCE.getVCKey()+"&vcdate="+AppUtils.INSTANCE.unixTimeStamp());
                getContext().startActivity(intent);

            }
        });
        // Order matters: initButton stores register for autoClickButton, and
        // initFacebookLoginButton creates the callbackManager that onActivityResult forwards to.
        initButton();
        initTextView();
        initEditext();
        initFacebookLoginButton();
        promoCodeEditText = (EditText) rootView.findViewById(R.id.membership_edittext_promo_code);
        // Passes the current promo code to CouponDialog as "couponKey"; its state and message come
        // back under COUPON_REDEEM_REQUEST_CODE.
        rootView.findViewById(R.id.membership_button_redeem).setOnClickListener(v -> activity.startActivityForResult(new Intent(activity,
                CouponDialog.class).putExtra("couponKey", promoCodeEditText.getText().toString()), COUPON_REDEEM_REQUEST_CODE));
        // A guest who has not set the NO_POPUP_AGAIN flag gets ExistingUserActivity every time
        // this view is created.
        if (BaseActivity.currentUser.getUserName().equals(GUEST) && !activity.getSharedPreferences(ExistingUserActivity.NO_POPUP_AGAIN,
                Context.MODE_PRIVATE).getBoolean(ExistingUserActivity.NO_POPUP_AGAIN, false))
            activity.startActivityForResult(new Intent(activity, ExistingUserActivity.class), EXISTING_USER_REQUEST_CODE);

        Bundle eventBundle = new Bundle();
        eventBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Sign In");
        mFirebaseAnalytics.logEvent("view_screen", eventBundle);
        AppUtils.INSTANCE.dismissProgressDialog();
        return rootView;
    }

    /**
     * Starts the intent from the host activity, so the result is first delivered to the activity's
     * onActivityResult and reaches this fragment's onActivityResult only if the activity forwards
     * it.
     */
    private void signIn() {
        Log.d("GOOGLE","FLOW 1");
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        getActivity().startActivityForResult(signInIntent, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
    }

    /**
     * Creates the CallbackManager before registering the callback; it asks only for public_profile
     * and email.
     */
    private void initFacebookLoginButton() {
        callbackManager = CallbackManager.Factory.create();
        loginButton = (LoginButton) rootView.findViewById(R.id.membership_button_facebook_login);
        loginButton.setReadPermissions(Arrays.asList(new String[]{ "public_profile", "email" }));
        loginButton.registerCallback(callbackManager, new FacebookLoginCallback());
    }

    /**
     * onSuccess needs a second, asynchronous Graph request to get profile fields; Login runs only
     * after that request returns.
     */
    private class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        @Override
        public void onSuccess(LoginResult loginResult) {
            GraphRequest request = GraphRequest.newMeRequest(
                    loginResult.getAccessToken(),  // 拿Token
                    (facebookJsonObject, response) -> {
                        try {
                            socialID = facebookJsonObject.optString("id");
                            socialEmail = facebookJsonObject.optString("email");
                            socialFirstName = facebookJsonObject.optString("first_name");
                            socialLastName = facebookJsonObject.optString("last_name");
                            socialGender = facebookJsonObject.optString("gender");
                            JSONObject jsonObject = facebookJsonObject.getJSONObject("picture");
                            socialPicture = jsonObject.getJSONObject("data").optString("url");
                            socialPlatform = LOGIN_FACKEBOOK;


                            loginWithSocialApp();

                            // Login only enqueues the server call, so the Facebook SDK session is
                            // cleared before the server answers.
                            LoginManager.getInstance().logOut();
                        }catch(Exception e ){

                        }
                    });

            Bundle parameters = new Bundle();     // 這邊你要哪些 fb 中的 fields, list, 就看看 fb 文件
            // Asks Graph for the named fields and a 300x300 picture; only the ones read above are
            // used.
            parameters.putString("fields", "first_name,last_name,email,gender,birthday,picture.height(300).width(300)");
            request.setParameters(parameters);
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds a Plus client whose callbacks are this fragment and widens the SignInButton;
     * connecting it is done by onSignInClicked.
     */
    private void initGOOGLEPLUS() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .build();
        SignInButton btnSignIn = (SignInButton) rootView.findViewById(R.id.membership_button_google_plus_button);
        btnSignIn.setSize(SignInButton.SIZE_WIDE);
    }

    /**
     * Runs initLayout on every start, so returning from another screen after a login shows the
     * profile panel.
     */
    @Override
    public void onStart() {
        super.onStart();
        initLayout();
        AppUtils.INSTANCE.dismissProgressDialog();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Every query of the visibility hint also refreshes the MainActivity profile and navigation
     * state and dismisses the progress dialog.
     */
    @Override
    public boolean getUserVisibleHint() {
        MainActivity mainActivity = (MainActivity) getContext();
        mainActivity.setProfile();
        mainActivity.changeBackToNav();
        AppUtils.INSTANCE.dismissProgressDialog();
        return super.getUserVisibleHint();
    }

    /**
     * Only ever switches to the profile panel; going back to the sign-in panel is done by
     * logoutUser.
     */
    private void initLayout() {
        if (!BaseActivity.currentUser.getUserName().equals(GUEST)) {
            rootView.findViewById(LAYOUT_LOGIN).setVisibility(View.GONE);
            rootView.findViewById(LAYOUT_LOGOUT).setVisibility(View.VISIBLE);
            MainActivity mainActivity = (MainActivity) getContext();
            mainActivity.setProfile();
            mainActivity.changeBackToNav();
            initTextView();
            initImageView();

            initProfileWebView();
            Bundle eventBundle = new Bundle();
            eventBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Profile");
            mFirebaseAnalytics.logEvent("view_screen", eventBundle);
            AppUtils.INSTANCE.dismissProgressDialog();
        }
    }

    /**
     * Reads the image URL from a freshly built LoginUser rather than from
     * BaseActivity.currentUser; an empty URL leaves the current image in place.
     */
    private void initImageView() {

        LoginUser currentUser = new LoginUser(getActivity());

        if(currentUser.getUserImageURL().equals("")){
            return;
        }

        String socialimage = currentUser.getUserImageURL();

        ImageView profileImage = (ImageView) rootView.findViewById(R.id.image_profile);

        Glide.with(getContext())
                .load(socialimage)
                .centerCrop()
                .into(profileImage);

        AppUtils.INSTANCE.dismissProgressDialog();
    }


    /**
     * urlArray holds one URL, so the loop adds it and installs a new MyPagerAdapter once; each
     * call replaces the adapter, which reloads the page with a new timestamp.
     */
    private void initProfileWebView() {
        url = "https://app.example/epaper/e-commerce/api_v2/subscriptionHistoryList.php?id="+BaseActivity.currentUser.getUserID()+"&vccode="+AppUtils.INSTANCE.getVCKey()+"&vcdate="+AppUtils.INSTANCE.unixTimeStamp();

        urlArray = new String[]{
                url
        };
        profileURL = new ArrayList<String>();
        for (int i = 0; i < urlArray.length; i++) {

            profileURL.add(urlArray[i]);
            ViewPager viewPager= (ViewPager) rootView.findViewById(R.id.profilePager);
            viewPager.setAdapter(new MyPagerAdapter(getActivity(), profileURL));
        }

        AppUtils.INSTANCE.dismissProgressDialog();
    }

    /**
     * Clears both fields on every call, including after a successful login.
     */
    private void initEditext() {

        userEmail = (EditText) rootView.findViewById(R.id.membership_edittext_userLoginEmail);

        userPass = (EditText) rootView.findViewById(R.id.membership_edittext_userLoginPass);
        userEmail.setText("");

        userPass.setText("");

        userEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String strTest = userEmail.getText().toString();
                if(!activity.isEmailValid(strTest) && !strTest.equals("")){
                    userEmail.setError("电邮无效");
                }
            }
        });
        AppUtils.INSTANCE.dismissProgressDialog();
    }

    /**
     * Email comes from BaseActivity.currentUser through formatString, but the name comes from
     * SharedPreferences and falls back to GUEST when none is stored.
     */
    private void initTextView() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(SHARE_PREFRENCES_NAME, Context.MODE_PRIVATE);

        TextView email = (TextView) rootView.findViewById(TEXT_VIEW_EMAIL);
        TextView name = (TextView) rootView.findViewById(TEXT_VIEW_NAME);

        email
                .setText(activity.formatString(BaseActivity.currentUser.getUserEmail()));

        name.setText(sharedPreferences.getString(KEY_FULL_NAME, GUEST));
        AppUtils.INSTANCE.dismissProgressDialog();
    }

    /**
     * All five controls share buttonOnClickListener, which tells them apart by view ID; register
     * is kept as a field so autoClickButton can click it.
     */
    private void initButton() {
        ImageView login = (ImageView) rootView.findViewById(BUTTON_LOGIN);
        TextView forgetpwd = (TextView) rootView.findViewById(BUTTON_FORGOT_PASS);
        TextView logout = (TextView) rootView.findViewById(BUTTON_LOGOUT);
        TextView change_pw = (TextView) rootView.findViewById(BUTTON_CHANGE_PASSWORD);
        register = (TextView) rootView.findViewById(BUTTON_REGISTER);


        login.setOnClickListener(buttonOnClickListener);

        forgetpwd.setOnClickListener(buttonOnClickListener);
        logout.setOnClickListener(buttonOnClickListener);

        change_pw.setOnClickListener(buttonOnClickListener);
        register.setOnClickListener(buttonOnClickListener);
        AppUtils.INSTANCE.dismissProgressDialog();
    }

    /**
     * Hides the soft keyboard first, but only when a view has focus, since the window token comes
     * from that view.
     */
    private View.OnClickListener buttonOnClickListener =
            new View.OnClickListener() {
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(getActivity().getCurrentFocus() != null){
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    switch (v.getId()) {

                        case BUTTON_LOGIN:
                            Login(LOGIN_NORMAL, null);
                            break;
                        // Logout runs only from the positive button; cancel just closes the
                        // dialog. The credential fields are cleared right away, before the server
                        // has answered.
                        case BUTTON_LOGOUT:
                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                            builder1.setTitle("确认退出");
                            builder1.setMessage("您确定要退出《联合日报》？");
                            builder1.setPositiveButton(R.string.dialog_conform,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                int id) {
                                            Logout();
                                            userEmail.setText("");
                                            userPass.setText("");
                                        }
                                    });
                            builder1.setNegativeButton(R.string.dialog_cancel,
                                    null);
                            builder1.show();
                            break;

                        case BUTTON_FORGOT_PASS:
                            startActivity(new Intent(activity, ForgotPasswordActivity.class));
                            break;

                        case BUTTON_CHANGE_PASSWORD:
                            Intent intent = new Intent(getActivity(), EpaperEditProfileActivity.class);
                            startActivity(intent);
                            break;
                        case BUTTON_REGISTER:
                            startActivity(new Intent(activity, RegisterActivity.class));
                            break;

                        default:
                            break;
                    }

                }

            };

    /**
     * Reads both fields for every login type. Only LOGIN_NORMAL requires them non-empty; any type
     * other than normal or Facebook is treated as Google. Example: Login("fb_id", "123") sends
     * fbID "123" and googleID "", along with whatever is in the email and password fields.
     */
    private void Login(String loginType, String socialID) {
        String email = "";

        String fbID = "";
        String googleID = "";

        email = userEmail.getText().toString();
        passwordtxt = userPass.getText().toString();

        if (loginType.equals(LOGIN_NORMAL)) {
            if (email.equalsIgnoreCase("") || passwordtxt.equalsIgnoreCase("")) {

                activity.showBasicDialog(getString(R.string.login_empty_warning_text));
                return;
            }
        } else if (loginType.equals(LOGIN_FACKEBOOK)) {
            fbID = socialID;
        } else {
            googleID = socialID;
        }

        AppUtils.INSTANCE.showProgressDialog(getContext());

        // Effectively final copies so the callback can decide which login method to report.
        String finalFbID = fbID;
        String finalGoogleID = googleID;

        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);

        apiInterface.loginUser(email,passwordtxt,BaseActivity.currentUser.getDeviceID(),fbID,googleID,AppUtils.INSTANCE.getDeviceType(getContext()),"Android",AppUtils.INSTANCE.getSTORE_TYPE(),AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<ProfileLoginResponse>() {
            @Override
            public void onResponse(Call<ProfileLoginResponse> call, Response<ProfileLoginResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();

                // Only HTTP 200 is handled; other codes and onFailure just dismiss the progress
                // dialog. The auth header is stored from the response headers before the body is
                // read.
                if(response.code() == 200){
                    AppUtils.INSTANCE.setAuthHeader(response.headers(),getActivity());
                    ProfileLoginResponse profileLoginResponse = response.body();
                    String state = profileLoginResponse.getState();

                    // State is compared case-insensitively, so "Fail" and "fail" both take this
                    // branch.
                    if (state.equalsIgnoreCase("fail")) {
                        String message = profileLoginResponse.getMessage();

                        DialogUtilities.showSingleButtonDialog(getActivity(), "登录失败", message, new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {
                                // On OK nothing happens if the profile panel is visible; otherwise
                                // a stored social ID opens the prefilled RegisterActivity.
                                // LoginFragment.this is needed because the parameter socialID
                                // hides the field.
                                if(!(rootView.findViewById(LAYOUT_LOGOUT).getVisibility() == View.GONE)){
                                    return;
                                }

                                if (LoginFragment.this.socialID != null) {
                                    startRegisterActivityWithBundle(socialEmail, socialGender, socialFirstName, socialLastName, socialPicture);
                                }
                            }
                        });
                    } else {
                        // Replaces the static current user that the other screens read, keeping
                        // the typed password in it.
                        BaseActivity.currentUser = new LoginUser(activity, profileLoginResponse, passwordtxt);

                        sendDeviceIDToServer(BaseActivity.currentUser);

                        String title = getString(R.string.message_login_autorised_success);
                        String message = profileLoginResponse.getMessage();

                        //FIREBASE --- User Login
                        Bundle bundle = new Bundle();
                        // The reported method is chosen by which ID is non-empty, Facebook first:
                        // fbID "" with googleID "g1" gives "Google", and both empty gives "Email".
                        if (finalFbID.equals("")) {
                            if (!finalGoogleID.equals("")) {
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "Google");
                            } else {
                                bundle.putString(FirebaseAnalytics.Param.METHOD, "Email");
                            }
                        } else {
                            bundle.putString(FirebaseAnalytics.Param.METHOD, "Facebook");
                        }
                        bundle.putString("user_id", BaseActivity.currentUser.getUserID());
                        mFirebaseAnalytics.logEvent("login", bundle);

                        DialogUtilities.showSingleButtonDialog(getActivity(), title, message, new DialogUtilities.SingleButtonCallback() {
                            @Override
                            public void onYesClicked() {

                            }
                        });

                        // initLayout switches panels only if the new user's name is not GUEST;
                        // initEditext then clears the typed credentials.
                        initLayout();
                        initEditext();
                    }
                }
            }

            // Registers the signed-in user through LoginAccessController.add with the current
            // activity.
            private void sendDeviceIDToServer(LoginUser currentUser) {
                LoginAccessController.add(getActivity(), currentUser);
            }

            @Override
            public void onFailure(Call<ProfileLoginResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });
        AppUtils.INSTANCE.dismissProgressDialog();
    }

    /**
     * In debug mode the request link is shown first and the call is sent only if the positive
     * button is pressed; otherwise the call is sent at once.
     */
    private void Logout() {
        if (activity.isDebugMode()) {
            DialogInterface.OnClickListener ListenerWithRequestLink = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == DialogInterface.BUTTON_POSITIVE) {
                        logoutUserApi();
                    } else dialogInterface.dismiss();
                }
            };

            String Message = activity.formatString("URL:%s", logoutRequestLink);

            AlertDialog dialogWithRequestLink = activity.createDebugAlert("send to server", Message, ListenerWithRequestLink).create();
            dialogWithRequestLink.show();

        } else {
            logoutUserApi();
        }
    }

    /**
     * Sends the current user's email, an empty second field, user ID, device ID and the same
     * client details as login.
     */
    private void logoutUserApi() {
        apiInterface = ApiClient.INSTANCE.dashboardInfo().create(ApiServices.class);

        AppUtils.INSTANCE.showProgressDialog(getContext());

        apiInterface.logoutUser(BaseActivity.currentUser.getUserEmail(),"",BaseActivity.currentUser.getUserID(),BaseActivity.currentUser.getDeviceID(),AppUtils.INSTANCE.getDeviceType(getContext()),"Android",AppUtils.INSTANCE.getSTORE_TYPE(),AppUtils.INSTANCE.getSTORE_VERSION()).enqueue(new Callback<GeneralResponse>() {
            @Override
            public void onResponse(Call<GeneralResponse> call, Response<GeneralResponse> response) {
                AppUtils.INSTANCE.dismissProgressDialog();
                if(response.code() == 200){
                    GeneralResponse generalResponse = response.body();
                    String title = null;
                    String message = null;
                    boolean isLogout = true;
                    // A null state counts as logged out with a fixed message. "success" signs out
                    // of Google and logs out. Any other state logs out only when the message is
                    // the session-expired text or contains "Token missing"; for example a
                    // wrong-device message leaves the user signed in and just shows the failure
                    // dialog.
                    if (generalResponse.getState() != null) {
                        if (generalResponse.getState().equals("success")) {
                            mGoogleSignInClient.signOut()
                                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(Task<Void> task) {
                                        }
                                    });
                            title = getString(R.string.message_logout_success);
                            message = generalResponse.getMessage();
                        } else {
                            title = getString(R.string.dialog_logout_fail_title);
                            message = generalResponse.getMessage();
                            // token missing
                            if ("连接逾期，请重新登入".equals(message) || message.contains("Token missing")) {
                                isLogout = true;
                                mGoogleSignInClient.signOut()
                                        .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(Task<Void> task) {
                                            }
                                        });
                            } else isLogout = false;
                        }
                    } else {
                        title = getString(R.string.message_logout_success);
                        mGoogleSignInClient.signOut()
                                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                    }
                                });
                        message = "您已注销";
                    }
                    // The dialog is shown whether or not the user is logged out; isLogout decides
                    // only the local reset.
                    logoutUser(title, message, isLogout);
                }

            }

            @Override
            public void onFailure(Call<GeneralResponse> call, Throwable t) {
                AppUtils.INSTANCE.dismissProgressDialog();
            }
        });

    }

    /**
     * Clears the stored bearer token, so later profile requests send an empty token, then switches
     * panels, resets the current user and refreshes the labels.
     */
    private void logoutUser(String title, String message, boolean isLogout) {
        if (isLogout) {
            AppPreference.Companion.getInstance(getContext()).putString("authbearer","");
            this.rootView.findViewById(LAYOUT_LOGIN).setVisibility(View.VISIBLE);
            this.rootView.findViewById(LAYOUT_LOGOUT).setVisibility(View.GONE);

            BaseActivity.currentUser.Logout();

            initTextView();
        }

        DialogUtilities.showSingleButtonDialog(getActivity(), title, message, new DialogUtilities.SingleButtonCallback() {
            @Override
            public void onYesClicked() {
            }
        });
    }

    /**
     * Starts at most one resolution; if the intent cannot be sent, the flag is reset and the
     * client reconnects, which can call back here again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (!mIsResolving && connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(activity, GOOGLE_PLUS_SIGNIN_RETURN_CODE);
                mIsResolving = true;
            } catch (IntentSender.SendIntentException e) {
                mIsResolving = false;
                mGoogleApiClient.connect();
            }
        }
    }

    /**
     * Runs only when the Plus API returns a current person. Any gender other than male is stored
     * as female. Login is started here before the email may be known.
     */
    @Override
    public void onConnected(Bundle bundle) {
        mShouldResolve = false;
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
            String personName = currentPerson.getDisplayName();
            socialID = currentPerson.getId();
            socialPlatform = LOGIN_GOOGLE_PLUS;
            String avatarUrl = "None";

            if (currentPerson.hasImage()) {
                Person.Image image = currentPerson.getImage();

                if (image.hasUrl()) {
                    avatarUrl = image.getUrl();
                }
            }

            int gender = currentPerson.getGender();
            socialGender = "";

            if (gender == Person.Gender.MALE) {
                socialGender = RegisterActivity.REGISTER_GENDER_MALE;
            } else {
                socialGender = RegisterActivity.REGISTER_GENDER_FEMALE;
            }

            if (currentPerson.hasAgeRange()) {
                Person.AgeRange ageRange = currentPerson.getAgeRange();
                String ageRangeString = "AgeRange: ";
                if (ageRange.hasMax()) {
                    ageRangeString += " Max:" + ageRange.getMax();
                }
                if (ageRange.hasMin()) {
                    int minAge = ageRange.getMin();
                    ageRangeString += " Min:" + minAge;
                }
            }

            // Without GET_ACCOUNTS the email stays as before and the permission is requested with
            // code 1; onRequestPermissionsResult fills it in only after Login has already been
            // called.
            if(ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.GET_ACCOUNTS)
                    == PackageManager.PERMISSION_GRANTED) {
                socialEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
            }else {
               ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.GET_ACCOUNTS}, 1);
            }

            socialFirstName = currentPerson.getName().getGivenName();
            socialLastName = currentPerson.getName().getFamilyName();
            // Drops the last two characters of the avatar URL and appends "300"; for example
            // "…?sz=50" becomes "…?sz=300".
            socialPicture = avatarUrl.substring(0, avatarUrl.length() - 2) + "300";
            Login(socialPlatform, socialID);
            // Login has only enqueued its request, so clearing the account and disconnecting here
            // does not wait for the server.
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();

        }
    }

    /**
     * Uses the socialPlatform and socialID fields, so the caller must set them first.
     */
    private void loginWithSocialApp() {
        Login(socialPlatform, socialID);
    }

    /**
     * Any socialPlatform other than LOGIN_FACKEBOOK stores the ID under the Google key;
     * socialPlatform must be non-null here.
     */
    private void startRegisterActivityWithBundle(String email, String gender, String firstName, String lastName, String picture) {
        Intent intent = new Intent(getActivity(), RegisterActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(RegisterActivity.REGISTER_FIRST_NAME_KEY, firstName);
        bundle.putString(RegisterActivity.REGISTER_LAST_NAME_KEY, lastName);
        bundle.putString(RegisterActivity.REGISTER_EMAIL_KEY, email);
        bundle.putString(RegisterActivity.REGISTER_GENDER_KEY, gender);
        bundle.putString(RegisterActivity.REGISTER_PICTURE_KEY, picture);
        if (socialPlatform.equals(LOGIN_FACKEBOOK)) {
            bundle.putString(RegisterActivity.REGISTER_FACEBOOK_ID, socialID);
        } else {
            bundle.putString(RegisterActivity.REGISTER_GOOGLE_PLUS_ID, socialID);
        }

        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Request code 1 is the GET_ACCOUNTS request made in onConnected; a granted result fills
     * socialEmail without retrying the login.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // GET_ACCOUNTS request from onConnected
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            socialEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * One WebView page per link. The progress bar field is overwritten for each new page, while
     * the clients keep their own reference.
     */
    private class MyPagerAdapter extends PagerAdapter {
        LayoutInflater inflater;
        Context context;
        ProgressBar progressBar;
        ArrayList<String> link = new ArrayList<String>();

        public MyPagerAdapter(Context context, ArrayList<String> link) {
            this.context = context;
            this.link = link;
        }

        @Override
        public int getCount() {
            return link.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The root of R.layout.profile must be a RelativeLayout, because both this check and
            // destroyItem cast to it.
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Declare Variables
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.profile, container, false);
            WebView webview = (WebView) itemView.findViewById(R.id.profile_webview);
            final TextView noInternet = (TextView) itemView.findViewById(R.id.tv_no_internet);
            progressBar = (ProgressBar) itemView.findViewById(R.id.profile_progressBar);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            // Appends another key and a fresh timestamp to the stored link; shouldInterceptRequest
            // matches requests against this exact string, trimmed.
            String urlLink = link.get(position)+"&vccode="+AppUtils.INSTANCE.getVCKey()+"&vcdate="+String.valueOf(AppUtils.INSTANCE.unixTimeStamp());
            webview.setWebViewClient(new SpecialWebViewClient(progressBar) {
                @Override
                public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                    // only the profile page itself is fetched with the session token; its scripts,
                    // styles and images load as they are
                    if (!request.getUrl().toString().equals(urlLink.trim())) return super.shouldInterceptRequest(view, request);
                    // The request is made with a blocking execute inside shouldInterceptRequest,
                    // which WebView calls off the main thread. A content type of "text/html;
                    // charset=utf-8" becomes mime "text/html" with charset "utf-8", and when no
                    // charset is given UTF-8 is used. Any exception falls back to a normal load
                    // without the header.
                    try {
                        OkHttpClient client = new OkHttpClient();
                        String authHeader = AppPreference.Companion.getInstance(App.instance).getString("authbearer").toString();
                        Request authRequest = new Request.Builder().url(urlLink.trim()).addHeader("Authorization", "Bearer " + authHeader).build();
                        okhttp3.Response response = client.newCall(authRequest).execute();
                        MediaType type = response.body().contentType();
                        return new WebResourceResponse(type == null ? null : type.type() + "/" + type.subtype(),
                                type == null ? "utf-8" : type.charset(StandardCharsets.UTF_8).name(), response.body().byteStream());
                    } catch (Exception e) {
                        return super.shouldInterceptRequest(view, request);
                    }
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    // a missing image or script leaves the page as it is
                    if (request.isForMainFrame()) {
                        webview.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedError(view, request, error);
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // An error status on the page itself hides the WebView behind the no-internet
                    // text; error statuses on subresources change nothing.
                    if (request.isForMainFrame()) {
                        webview.setVisibility(View.GONE);
                        noInternet.setVisibility(View.VISIBLE);
                    }
                    super.onReceivedHttpError(view, request, errorResponse);

                }
            });
            // The chrome client feeds load progress into the bar, and the view client hides the
            // bar when the page finishes.
            webview.setWebChromeClient(new SpecialWebChromeClient(progressBar));
            webview.loadUrl(urlLink);

            // Add the page to the ViewPager
            ((ViewPager) container).addView(itemView);
            return itemView;
        }

        /**
         * Removes the same RelativeLayout root that instantiateItem added.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);
        }

        /**
         * Passes WebView's 0–100 progress straight to the bar.
         */
        public class SpecialWebChromeClient extends WebChromeClient {
            ProgressBar progressBar;
            public SpecialWebChromeClient(ProgressBar progressBar) {
                this.progressBar = progressBar;
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }
        }

        public class SpecialWebViewClient extends WebViewClient {

            private ProgressBar progressBar;

            public SpecialWebViewClient(ProgressBar progressBar) {
                this.progressBar = progressBar;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            /**
             * Each navigation shows the bar at 0. A link containing "listofSubscription.php" but
             * not "autoRedirect.php" also opens SubscriptionPlan, and returning false lets the
             * WebView load the link as well.
             */
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(0);
                if (url.contains("listofSubscription.php") && !url.contains("autoRedirect.php") ) {
                    startActivity(new Intent(getActivity(), SubscriptionPlan.class));
                    return false;
                }

                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * Hides the bar again; onPageStarted does not show it, so only navigations that go
             * through shouldOverrideUrlLoading make it visible.
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

        }
    }

}
