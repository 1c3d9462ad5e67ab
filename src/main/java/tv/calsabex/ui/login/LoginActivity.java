/*
 * Drives the login screen: it fills the fields from saved credentials on resume, sends a sign-in
 * through LoginViewModel and reacts to the LiveData result observed in onCreate. A result without
 * an error saves the typed credentials, requests data, sends the push token and replaces the task
 * with MainActivity. An error is turned into a localized toast according to its code. Language is
 * chosen in a dialog whose choice goes to the Presenter, which holds this activity as its
 * localization listener while it is resumed. The background image is redrawn on every layout
 * change of the scroll container.
 */
package tv.calsabex.ui.login;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Objects;

import tv.calsabex.R;
import tv.calsabex.api.results.LoginInfoResult;
import tv.calsabex.beans.LoginSuccessBean;
import tv.calsabex.interfaces.LoginListenerInterface;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.Model;
import tv.calsabex.models.ObjectError;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.DisplaySizes;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.activity.TrialRegistrationActivity;
import tv.calsabex.ui.mySubscriptions.MySubscriptionsActivity;

public class LoginActivity extends BaseActivity implements
        LoginListenerInterface,
        View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback,
        View.OnLayoutChangeListener, Presenter.SetLocalizationListener {

    private static final int REQUEST_IMEI = 0;
    private static final int REQUEST_STATE = 1;

    public static final String APP_PREFERENCES = "settings";
    /**
     * Key used both for the stored locale in the default preferences and for the locale entry of
     * the setLocale request bundle.
     */
    private final String LOCALE = "locale";

    /**
     * Preference keys written by saveLoginPass and read back by getData and clearLoginAndPass;
     * sendPushToken reads the same login value through the literal key it spells out.
     */
    public static final String APP_LOGIN = "login";
    public static final String APP_PASSWORD = "password";

    private static String[] PERMISSIONS_STATE = {Manifest.permission.READ_PHONE_STATE,
                                                Manifest.permission.SYSTEM_ALERT_WINDOW};
    private String phoneNumber = "";
    private int imei;

    private View view;

    private TextView mySubscriptionsTextView;

    private EditText tfLogin;
    private EditText tfPassword;
    public  ProgressDialog   progressDialog;

    private RelativeLayout btnSignInContainer;
    private RelativeLayout scrollContainer;
    private RelativeLayout inputFormsContainer;

    private TextView btnSignInText;
    private  Button linkBuyNewAccount;
    private  Button linkGetTestAccount;
    private  ImageButton btnLang;
    private ImageView btnSignInIcon;
    private ImageView loginLogo;

    private boolean isTablet;

    private SharedPreferences mSettings;
    private LoginViewModel mViewModel;

    private Presenter presenter;
    /**
     * Points at the most recently created instance; onCreate overwrites it each time.
     */
    public static LoginActivity loginActivity;

    /**
     * Id of the language radio button currently checked in the dialog. RadioGroup reports -1 when
     * none is checked, so the OK handler treats any value of zero or below as no choice.
     */
    public int radioIdChecked = 0;

    public int getRadioIdChecked() {
        return radioIdChecked;
    }

    public void setRadioIdChecked(int radioIdChecked) {
        this.radioIdChecked = radioIdChecked;
    }

    @Override
    protected void getPresenter(Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // ViewModelProviders keeps the same LoginViewModel across activity recreation, so a login
        // in flight still reports to the recreated screen's observer.
        mViewModel = ViewModelProviders.of(this).get(LoginViewModel.class);


        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // presenter must already be set through getPresenter, since it is used here without a null
        // check. With a saved locale the language is applied straight away; only when no locale is
        // stored does the language dialog open.
        if (mSettings.contains(LOCALE)) {
            presenter.changeCurrentLang(mSettings.getString(LOCALE, "pl"), false);
        }
        else {
            // A NullPointerException while building the dialog is printed and swallowed so the
            // rest of onCreate still runs.
            try {
                showDialogLangChooserHeader();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }

        loginActivity = this;

        scrollContainer = findViewById(R.id.login_scroll_container);
        inputFormsContainer = findViewById(R.id.input_forms_container);
        loginLogo = findViewById(R.id.login_logo);
        btnSignInIcon = findViewById(R.id.btnSignIn_icon);
        tfLogin = findViewById(R.id.tfLogin);
        tfPassword = findViewById(R.id.tfPassword);
        btnSignInText = findViewById(R.id.btnSignIn_text);
        btnSignInContainer = findViewById(R.id.btnSignIn_container);
        btnLang = findViewById(R.id.btn_lang);

        linkGetTestAccount = findViewById(R.id.link_get_test_account);
        linkBuyNewAccount = findViewById(R.id.link_buy_new_account);
        mySubscriptionsTextView = findViewById(R.id.my_subscriptions_text);

        // Runs after all the finds above because it writes localized text into those views.
        setUpViews();

        mySubscriptionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent myIntent = new Intent(getApplicationContext(), MySubscriptionsActivity.class);
                startActivity(myIntent);
            }
        });

        presenter.setViewRequest(RequestTypes.trialIsGranted,null);

        isTablet = presenter.isTablet;

        // Swaps the icon, text colour and background between the pressed and released looks.
        // Returning false leaves the event unconsumed, so the click listener set in setListeners
        // still fires.
        btnSignInContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = MotionEventCompat.getActionMasked(event);

                switch (action) {
                    case (MotionEvent.ACTION_DOWN) : {
                        btnSignInIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tv_white_24dp));
                        btnSignInText.setTextColor(getResources().getColor(R.color.font_color_white));
                        btnSignInContainer.setBackground(getResources().getDrawable(R.drawable.button_white_down));
                        break;
                    }

                    case (MotionEvent.ACTION_UP) : {
                        btnSignInIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_tv_black_24dp));
                        btnSignInText.setTextColor(getResources().getColor(R.color.colorDarkGray));
                        btnSignInContainer.setBackground(getResources().getDrawable(R.drawable.button_white_up));
                        break;
                    }
                }
                return false;
            }
        });

        // Both links start hidden; nothing in this class shows them again.
        linkBuyNewAccount.setVisibility(View.GONE);
        linkGetTestAccount.setVisibility(View.GONE);

        // Observed with this activity as lifecycle owner, so results arrive only while it is
        // started. A null error marks success; anything else goes to the code-based error mapping.
        mViewModel.getLoginInfoResultMutableLiveData().observe(this, new Observer<LoginInfoResult>() {
            @Override
            public void onChanged(LoginInfoResult result) {
                if (result.getError() == null)
                    loginSuccessAndFillAccountDetail(result);
                else
                    displayErrorMessageByObjectError(result.getError());
            }
        });
    }

    /**
     * Called right after saveLoginPass. Because apply updates the in-memory preferences at once,
     * these reads return the credentials just saved, or empty strings if none.
     */
    private void getData() {
        String login = mSettings.getString(APP_LOGIN, "");
        String pass = mSettings.getString(APP_PASSWORD, "");

        Model.getData("android", String.valueOf(122), login, pass);
    }

    /**
     * Called from onResume; onPause clears the two Presenter listeners again so the Presenter does
     * not call into a paused screen.
     */
    private void setListeners() {
        linkGetTestAccount.setOnClickListener(this);
        linkBuyNewAccount.setOnClickListener(this);
        btnSignInContainer.setOnClickListener(this);
        btnLang.setOnClickListener(this);
        scrollContainer.addOnLayoutChangeListener(this);
        presenter.setLoginListener(this);
        presenter.setOnLocalization(this);
    }

    /**
     * Callback from the Presenter after a language change; reapplies every label in the new
     * language.
     */
    @Override
    public void setLocalization() {
        setUpViews();
    }

    /**
     * Each text is looked up by its resource key name through Presenter.getString, so calling this
     * again after a locale change relabels the screen.
     */
    private void setUpViews() {
        tfLogin.setHint(Presenter.getString(this, "subscription_placeholder"));
        tfPassword.setHint(Presenter.getString(this, "loginPassword"));
        btnSignInText.setText(Presenter.getString(this, "loginSignIn"));
        linkBuyNewAccount.setText(Presenter.getString(this, "text_buy_new_account"));
        linkGetTestAccount.setText(Presenter.getString(this,"text_get_test_account"));
        mySubscriptionsTextView.setText(Presenter.getString(this, "my_subscriptions"));
    }

    /**
     * The new bounds give the container size: for example, left 0, right 1080, top 0 and bottom
     * 1920 give a 1080 by 1920 background.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int viewWidth = right - left;
        int viewHeight = bottom - top;

        scrollContainer.setBackground(bgImg(viewWidth, viewHeight));
    }

    /**
     * Builds a bitmap the exact size of the container and draws the background image for the
     * current orientation into it, scaled to full width with its aspect ratio kept and anchored at
     * the top.
     */
    private Drawable bgImg(int w, int h) {

        Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg_port);
        Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(dest);
        Paint p = new Paint();
        Bitmap bg;
        p.setColor(Color.BLACK);

        // Clears the new bitmap to transparent and paints a 100 by 100 black square in the top
        // left corner before the image is drawn over it.
        cv.drawARGB(0,0,0,0);
        cv.drawRect(0f, 0f, 100f, 100f, p);

        Rect rectSrc;
        Rect rectDest;

        if (isPortrait()) {
            bg = BitmapFactory.decodeResource(getResources(), R.drawable.login_bg_port);
        }
        else {
            bg = BitmapFactory.decodeResource(getResources(), R.drawable.bg_png);
        }

        rectSrc = new Rect(0,0,bg.getWidth(), bg.getHeight());
        // The height follows the width scale: a 720 by 1280 image drawn into width 1080 gets
        // height 1280*1080/720 = 1920. Multiplying before dividing keeps integer precision, and
        // anything beyond the container height is clipped by the canvas.
        rectDest = new Rect(0,0,w, bg.getHeight()*w/bg.getWidth());

        cv.drawBitmap(bg, rectSrc, rectDest, null);

        return new BitmapDrawable(getResources(), dest);
    }

    /**
     * Sizing waits until onCreate has found every view.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        setViewsWidth();
    }

    /**
     * Android calls this only for configuration changes the activity is declared to handle itself;
     * it then relabels and resizes instead of being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setUpViews();
        setViewsWidth();
    }

    /**
     * The fields and sign-in button take the full display width on phones and half on tablets, so
     * 1600 px becomes 800 px.
     */
    private void setViewsWidth() {
        DisplaySizes disSiz = new DisplaySizes(getWindowManager());
        int width = disSiz.getWidth();

        if (isTablet)
            width = width/2;

        try {
            ViewGroup.LayoutParams lpLogin = tfLogin.getLayoutParams();
            lpLogin.width = width;
            tfLogin.setLayoutParams(lpLogin);

            ViewGroup.LayoutParams lpPass = tfPassword.getLayoutParams();
            lpPass.width = width;
            tfPassword.setLayoutParams(lpPass);

            ViewGroup.LayoutParams lpBtn = btnSignInContainer.getLayoutParams();
            lpBtn.width = width;
            btnSignInContainer.setLayoutParams(lpBtn);

            ViewGroup.LayoutParams lpLoginLogo = loginLogo.getLayoutParams();

            // Puts the form below the logo: the top padding is the logo's layout height plus 100
            // px, which tracks the logo only when that height is a fixed size.
            inputFormsContainer.setPadding(0, lpLoginLogo.height + 100, 0, 0);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnSignIn_container:
                // Both fields must be non-empty for the request to go to the view model and a wait
                // dialog to appear. Otherwise a toast below the button asks for valid input and
                // clears the password.
                if (!tfLogin.getText().toString().equals("") & !tfPassword.getText().toString().equals("")) {
                    String log = tfLogin.getText().toString();
                    String pass = tfPassword.getText().toString();
                    mViewModel.login(log, pass, "apple");
                    waitDialog(null, null);
                } else {
                    displayErrorMessageAndClearElement(Presenter.getString(this,"text_enter_valid_subscription_and_pass"));
                }
                break;

            case R.id.btn_lang:
                showDialogLangChooserHeader();
                break;

            case R.id.link_get_test_account:
                Intent intent = new Intent(this, TrialRegistrationActivity.class);
                // Same request code that onActivityResult checks to decide whether to close this
                // screen.
                startActivityForResult(intent, 1568);
                break;

            case R.id.link_buy_new_account:
                // Opens the shop page in whichever app handles ACTION_VIEW for the URI.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://vendor.example/pl/shop"));
                startActivity(i);
                break;
        }
    }

    /**
     * Builds the language dialog afresh on each call, pre-checks the button for the Presenter's
     * current locale and sends the choice to the Presenter when OK is pressed.
     */
    private void showDialogLangChooserHeader() {

        String langHeader = Presenter.getString(this,"lang_chooser_header");
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setTitle(langHeader);

        LayoutInflater inflater = getLayoutInflater();
        view = inflater.inflate(R.layout.dialog_lang_chooser, null);

        RadioGroup langRadioGroup = view.findViewById(R.id.lang_radio_group);
        RadioButton radioBtnPl = view.findViewById(R.id.lang_radio_btn_pl);
        RadioButton radioBtnEn = view.findViewById(R.id.lang_radio_btn_en);

        final String currentLocale;

        currentLocale = presenter.getDefaultLoc();

        // A null or unrecognized locale leaves both buttons unchecked.
        if (currentLocale != null) {
            switch (currentLocale){
                case("pl"): {
                    radioBtnPl.setChecked(true);
                    break;
                }
                case("en"): {
                    radioBtnEn.setChecked(true);
                    break;
                }
            }
        }

        // Recorded before the listener is attached, so pressing OK without touching the buttons
        // still sends the pre-checked language; -1 is stored when nothing is checked.
        setRadioIdChecked(langRadioGroup.getCheckedRadioButtonId());

        langRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                setRadioIdChecked(checkedId);
            }
        });

        adb.setPositiveButton(Presenter.getString(this,"btn_ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With no language chosen, only the header text is shown as a toast and no request
                // is sent.
                if (getRadioIdChecked() <= 0) {
                    makeToast(langHeader);
                }
                else {
                    Bundle data = new Bundle();

                    switch (getRadioIdChecked()) {
                        case (R.id.lang_radio_btn_en): {
                            data.putString(LOCALE, "en");
                            data.putBoolean("need_restart", false);
                            break;
                        }
                        case (R.id.lang_radio_btn_pl): {
                            data.putString(LOCALE, "pl");
                            data.putBoolean("need_restart", false);
                            break;
                        }
                    }
                    // The bundle holds the two-letter locale under LOCALE and need_restart set to
                    // false.
                    presenter.setViewRequest(RequestTypes.setLocale, data);

                    dialog.dismiss();
                }
            }
        });

        adb.setView(view);
        final AlertDialog alertLang = adb.create();
        alertLang.show();
    }

    public void makeToast(String text) {
        Toast toast = Toast.makeText(getApplicationContext(),
                text, Toast.LENGTH_SHORT);
        toast.show();
    }

    // Runnable to dismiss progressDialog after 3 secs
    private final Runnable dismissProgressDialog = new Runnable() {
        @Override
        public void run() {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Order matters here. Credentials are saved before getData, which reads them back from
     * preferences. The intent flags clear the whole task, so MainActivity starts a new one and
     * back does not return to login.
     */
    public void loginSuccessAndFillAccountDetail(LoginInfoResult loginInfoResult) {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        btnSignInContainer.setEnabled(true);

        LoginSuccessBean loginSuccess = new LoginSuccessBean();
        loginSuccess.setLoginInfoResult(loginInfoResult);
        // The bean carries the server result, marks it as coming straight from a login and travels
        // to MainActivity as the login_success_bean extra.
        loginSuccess.setAfterLogin(true);

        saveLoginPass(tfLogin.getText().toString(), tfPassword.getText().toString());
        getData();

        Intent goToMainActivity = new Intent(this, MainActivity.class);
        goToMainActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        goToMainActivity.putExtra("login_success_bean", loginSuccess);

        // The token request finishes asynchronously and may complete after this activity has
        // finished.
        sendPushToken();
        finish();
        startActivity(goToMainActivity);
    }

    private void sendPushToken() {

        // A failed or empty token task is dropped silently; otherwise the token is sent with the
        // saved login, which is empty if none was stored.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) {
                return;
            }

            if (task.getResult() != null) {
                Model.pushTokenWithLogin(Objects.requireNonNull(task.getResult()), mSettings.getString("login", ""));
            }
        });
    }

    @Override
    public void displayErrorMessageAndClearElement(String message) {
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
        // getLocationOnScreen overwrites both entries with the button's x and y. With y 900 and
        // height 120, the toast top sits 1020 px down, just below the button.
        final int[] loc = {0, 1};
        btnSignInContainer.getLocationOnScreen(loc);
        toast.setGravity(Gravity.TOP, 0, loc[1] + btnSignInContainer.getHeight());
        toast.show();
        // Re-enables sign-in and empties only the password, so the login stays for the next
        // attempt.
        btnSignInContainer.setEnabled(true);
        tfPassword.setText("");
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Detaching the Presenter listeners here pairs with setListeners in onResume, and the wait
     * dialog is closed so it does not outlive the visible screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        presenter.setLoginListener(null);
        presenter.setOnLocalization(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setListeners();
        // Each resume refills both fields from saved preferences, so the last successful
        // credentials reappear, or the fields are empty when none are stored.
        clearLoginAndPass();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns true only when Play services report SUCCESS. For a problem the user can resolve, it
     * also shows Google's error dialog before returning false.
     */
    public boolean isGooglePlayServicesAvailable(Activity activity) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if(status != ConnectionResult.SUCCESS) {
            if(googleApiAvailability.isUserResolvableError(status)) {
                googleApiAvailability.getErrorDialog(activity, status, 2404).show();
            }
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the trial registration request with a true result extra closes this screen; a null
        // intent is ignored.
        if (data == null) {
            return;
        } else {
            if (requestCode == 1568) {
                if (data.getBooleanExtra("result", false)) {
                    System.out.println("");
                    finish();
                }
            }
        }
    }

    public void fillForms(String log, String pass) {
        tfLogin.setText(log);
        tfPassword.setText(pass);
    }

    public void hideTrialLabel() {
        linkGetTestAccount.setVisibility(View.GONE);
    }

    /**
     * Converts density-independent pixels to pixels using the display density and truncates the
     * result: 10 dp at density 2.75 is 27.5, which gives 27.
     */
    private int dpToInt(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                this.getResources().getDisplayMetrics());
    }

    private boolean isPortrait(){
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * A single ProgressDialog is reused, and a null title or message falls back to localized
     * defaults. Any pending auto-dismiss is removed before a new one is posted, so each call
     * restarts the 3000 ms countdown instead of an earlier call closing the dialog early.
     */
    public void waitDialog(String title, String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this, R.style.AlertDialogTheme);
        }
        if (title != null) {
            progressDialog.setTitle(title);
        }
        else {
            progressDialog.setTitle(Presenter.getString(this,"message_please_wait"));
        }
        if (message != null) {
            progressDialog.setMessage(message);
        }
        else {
            progressDialog.setMessage(Presenter.getString(this,"message_entering"));
        }
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        getWindow().getDecorView().removeCallbacks(dismissProgressDialog);
        getWindow().getDecorView().postDelayed(dismissProgressDialog, 3000);
    }

    /**
     * Sets both fields to the stored credentials, or to empty text when nothing is stored.
     */
    private void clearLoginAndPass() {
        tfLogin.setText(mSettings.getString(APP_LOGIN,""));
        tfPassword.setText(mSettings.getString(APP_PASSWORD, ""));
    }

    /**
     * apply commits to memory at once and writes to disk in the background.
     */
    private void saveLoginPass(String log, String pass) {
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putString(APP_LOGIN, log);
        editor.putString(APP_PASSWORD, pass);
        editor.apply();
    }

    /**
     * Maps known error codes to localized toasts and falls back to the server message. Code 101 is
     * also what LoginViewModel builds when the repository call fails. Codes 4 and 11 first reset
     * the fields to the saved credentials, and 4 then uses the toast below the button, which also
     * clears the password.
     */
    private void displayErrorMessageByObjectError (ObjectError error) {
        switch (error.getCode()) {
            case(101): {
                makeToast(Presenter.getString(this,"message_network_error"));
                break;
            }
            case(108): {
                makeToast(Presenter.getString(this,"message_trial_already_granted"));
                break;
            }
            case(4): {
                clearLoginAndPass();
                displayErrorMessageAndClearElement(Presenter.getString(this,"message_subscription_incorrect"));
                break;
            }
            case(11): {
                clearLoginAndPass();
                makeToast(Presenter.getString(this, "message_another_client_was_logged"));
                break;
            }
            case(13): {
                makeToast(Presenter.getString(this, "message_package_expire"));
                break;
            }
            default: {
                makeToast(error.getMessage());
            }
        }
    }
}
