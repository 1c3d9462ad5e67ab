/*
 * Asks the server for a trial account (the trial-account request of URLGenerator) and shows a
 * progress bar meanwhile. A granted account is stored as the login and password and the main
 * screen opens with it; the result's boolean extra "result" tells LoginActivity whether to close.
 * A refusal (for example a trial already granted) or a network error is shown as a toast and
 * returns false.
 */
package tv.calsabex.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import org.json.JSONObject;

import tv.calsabex.R;
import tv.calsabex.URLGenerator;
import tv.calsabex.interfaces.OnTaskCompleted;
import tv.calsabex.models.BaseActivity;
import tv.calsabex.models.HttpPost;
import tv.calsabex.models.RequestTypes;
import tv.calsabex.presenter.Presenter;
import tv.calsabex.ui.MainActivity;
import tv.calsabex.ui.login.LoginActivity;

public class TrialRegistrationActivity extends BaseActivity implements OnTaskCompleted {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trial_registration);
        // An empty JSON body makes HttpPost send a POST, which the trial-account address takes.
        new HttpPost(this, 10_000, RequestTypes.getTestAccount, "{}", null)
                .execute(new URLGenerator().getTestAcc());
    }

    @Override
    public void onTaskCompleted(JSONObject object, RequestTypes type, Bundle bundle) {
        boolean granted = false;
        JSONObject error = object.optJSONObject("error");
        if (error != null) {
            // HttpPost turns an HTTP 400 into code 108, the trial refusal.
            String message = error.optInt("code") == 108
                    ? Presenter.getString(this, "message_trial_already_granted")
                    : error.optString("message");
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        } else {
            String login = object.optString("login");
            String password = object.optString("password");
            if (!login.isEmpty() && !password.isEmpty()) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                        .putString(LoginActivity.APP_LOGIN, login)
                        .putString(LoginActivity.APP_PASSWORD, password)
                        .apply();
                // MainActivity signs in with the stored login and password.
                startActivity(new Intent(this, MainActivity.class));
                granted = true;
            }
        }
        setResult(RESULT_OK, new Intent().putExtra("result", granted));
        finish();
    }

    @Override
    protected void getPresenter(Presenter presenter) {
    }
}
