/*
 * Runs a four-screen password recovery: choose an account type and email to get a code, enter the
 * code, set a new password, then a final screen. A Stepper shows one screen at a time and calls
 * validateStep when the user presses next. Each of the first three steps starts an AsyncTask that
 * posts JSON to the same endpoint. On a success message, the task sets a flag and moves the
 * stepper forward itself. The first response supplies accountId and accountType, which the later
 * requests send back, so the steps must succeed in order.
 */
package trial.mobile.trial.account;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

import trial.mobile.trial.R;
import trial.mobile.trial.TRLEditText;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;
import trial.mobile.trial.util.Stepper;

/**
 * Holds state shared by the stepper listener and the three request tasks, all of which read and
 * write the fields below on the main thread.
 */
public class ForgotPassword extends AppCompatActivity {

    /**
     * Null until a radio button is checked. SendTokenTask later overwrites it with the type the
     * server returns, and that value is what the verify and reset requests send.
     */
    private String accountType;
    /**
     * Stays 0 until SendTokenTask succeeds, and is sent as "id" in the verify and reset requests.
     */
    private int accountId;
    private RadioGroup accountTypeGroup;
    private TRLEditText emailField;
    private TRLEditText tokenField;
    private TRLEditText newPasswordField;
    private TRLEditText confirmPasswordField;
    private Button nextButton;
    private Button previousButton;

    /**
     * Each flag becomes true only in its own task's onPostExecute on a success message. Once set,
     * validateStep returns true for that step instead of starting another request.
     */
    private boolean tokenSent;
    private boolean tokenVerified;
    private boolean passwordReset;

    private Stepper stepFlow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        accountTypeGroup = (RadioGroup) findViewById(R.id.type_account);
        // An id that matches none of the three buttons leaves accountType as it was.
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.personal_account) {
                    accountType = "user";
                } else if (i == R.id.institutional_account) {
                    accountType = "institution";
                } else if (i == R.id.governmental_account) {
                    accountType = "government";
                }
            }
        });

        emailField = (TRLEditText) findViewById(R.id.email);
        tokenField = (TRLEditText) findViewById(R.id.token);
        newPasswordField = (TRLEditText) findViewById(R.id.new_password);
        confirmPasswordField = (TRLEditText) findViewById(R.id.confirm_new_password);
        nextButton = (Button) findViewById(R.id.next);
        previousButton = (Button) findViewById(R.id.previous);

        Stepper.StepperBuilder builder = new Stepper.StepperBuilder(this);
        // The order of this array gives the step indexes 0 to 3 that validateStep and onStepShown
        // switch on, so reordering it means changing both switches.
        builder.views = new View[] {
                findViewById(R.id.send_token),
                findViewById(R.id.confirm_token),
                findViewById(R.id.change_password),
                findViewById(R.id.concluded) };
        builder.withNextButton(nextButton);
        // The previous button is set straight on the builder's stepper field, while the next
        // button goes through withNextButton.
        builder.stepper.previousButton = previousButton;
        builder.listener = new Stepper.StepListener() {
                    @Override
                    public void onFinish() {
                        finish();
                    }

                    @Override
                    public boolean validateStep(Stepper.Step step) {
                        switch (step.index) {
                            case 0:
                                if (!tokenSent) {
                                    // The error appears on the email field both when no account
                                    // type is checked and when the email is empty.
                                    if (accountType == null || accountType.isEmpty() || emailField.getText().toString().isEmpty()) {
                                        emailField.setError("Insira o email");
                                    } else {
                                        new SendTokenTask().execute();
                                    }
                                } else {
                                    return true;
                                }
                                break;
                            case 1:
                                if (!tokenVerified) {
                                    if (tokenField.getText().toString().isEmpty()) {
                                        tokenField.setError("Insira o Código de Verificação");
                                    } else {
                                        new VerifyTokenTask().execute();
                                    }
                                } else {
                                    return true;
                                }
                                break;
                            case 2:
                                if (!passwordReset) {
                                    // Both fields can show an error at the same time. Example:
                                    // "abc" and "" marks only the confirmation as missing, while
                                    // "" and "abc" marks the password as missing and the
                                    // confirmation as not matching.
                                    String password = newPasswordField.getText().toString();
                                    String confirmation = confirmPasswordField.getText().toString();
                                    if (password.isEmpty()) {
                                        newPasswordField.setError("Insira a senha");
                                    }
                                    if (confirmation.isEmpty()) {
                                        confirmPasswordField.setError("Confirme a senha");
                                    } else if (!password.equals(confirmation)) {
                                        confirmPasswordField.setError("A senha não coincide");
                                    }
                                    // The request starts only when both fields are non-empty and
                                    // equal, which repeats the checks above instead of tracking
                                    // them in a variable.
                                    if (!password.isEmpty() && !confirmation.isEmpty() && password.equals(confirmation)) {
                                        new ResetPasswordTask().execute();
                                    }
                                } else {
                                    return true;
                                }
                                break;
                        }
                        return false;
                    }

                    @Override
                    public void onStepShown(Stepper.Step step) {
                        // The previous button is hidden only on the concluded screen, so the user
                        // can step back from any earlier one.
                        previousButton.setVisibility(step.index == 3 ? View.GONE : View.VISIBLE);
                        switch (step.index) {
                            case 0:
                                nextButton.setText(R.string.send_code);
                                break;
                            case 1:
                                nextButton.setText(R.string.verify);
                                break;
                            case 2:
                                nextButton.setText(R.string.change_password);
                                break;
                            case 3:
                                nextButton.setText(R.string.login);
                                break;
                        }
                    }

                    @Override
                    public boolean canGoBack() {
                        return true;
                    }
                };
        stepFlow = builder.build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow asks for confirmation before leaving. Exit finishes the activity and cancel
        // simply dismisses the dialog. In both cases the method still returns the superclass
        // result.
        switch (item.getItemId()) {
            case android.R.id.home:
                new AlertDialog.Builder(this)
                        .setTitle(R.string.title_cancel_sign_trial_account)
                        .setMessage(R.string.message_cancel_sign_trial_account)
                        .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks the server to send a verification code for the chosen account type and email.
     */
    private final class SendTokenTask extends AsyncTask<Void, Void, JSONObject> {

        private JSONObject params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params = new JSONObject();
            try {
                // A JSONException is only printed, so the request would go out with whatever keys
                // were put before it was thrown.
                params.put("r", "svrcd")
                        .put("type", accountType)
                        .put("email", emailField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            // This is the blocking network call. Its result is cast to JSONObject and reaches
            // onPostExecute unchanged, including when it is null.
            return (JSONObject) new ApiRequest.Builder(ForgotPassword.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(this.params))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            // A null reply clears tokenSent and shows the generic error, so the user stays on step
            // 0 and can press next again.
            if (json != null) {
                try {
                    // A missing "message", "account", "id" or "type" key throws JSONException,
                    // which is handled below. The account fields are read only on success.
                    if (json.getString("message").equals("SWS")) {
                        tokenSent = true;
                        JSONObject account = json.getJSONObject("account");
                        accountId = account.getInt("id");
                        accountType = account.getString("type");
                        // From step 0 this moves to step 1, the code entry screen.
                        stepFlow.goToStep(stepFlow.currentStep + 1);
                    } else {
                        tokenSent = false;
                        Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tokenSent = false;
                    Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                tokenSent = false;
                Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Checks the code the user typed against the account found in step 0.
     */
    private final class VerifyTokenTask extends AsyncTask<Void, Void, JSONObject> {

        private JSONObject params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params = new JSONObject();
            try {
                // Sends the id and type returned by SendTokenTask, not the radio selection,
                // together with the typed code.
                params.put("r", "cvrcd")
                        .put("id", accountId)
                        .put("type", accountType)
                        .put("token", tokenField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return (JSONObject) new ApiRequest.Builder(ForgotPassword.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(this.params))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {
                try {
                    // Verification counts as successful on the message "E", not the "SWS" the
                    // other two requests expect. Any other message shows "Código inválido" and
                    // keeps the user on step 1.
                    if (json.getString("message").equals("E")) {
                        tokenVerified = true;
                        stepFlow.goToStep(stepFlow.currentStep + 1);
                    } else {
                        tokenVerified = false;
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Código inválido", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                tokenVerified = false;
                Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sets the new password for the account identified in step 0, once step 1 has been verified.
     */
    private final class ResetPasswordTask extends AsyncTask<Void, Void, JSONObject> {

        private JSONObject params;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            params = new JSONObject();
            try {
                // The body carries only the id, the type and the new password. The confirmation
                // field and the code are not sent, because the matching was already checked in
                // validateStep.
                params.put("r", "upass")
                        .put("id", accountId)
                        .put("type", accountType)
                        .put("password", newPasswordField.getText().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            return (JSONObject) new ApiRequest.Builder(ForgotPassword.this)
                    .setUrl("https://api.example/action")
                    .setBody(new RequestBody().withJson(this.params))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);

            if (json != null) {
                try {
                    // Success moves from step 2 to step 3, the concluded screen, where the
                    // previous button is hidden and the next button reads login.
                    if (json.getString("message").equals("SWS")) {
                        passwordReset = true;
                        stepFlow.goToStep(stepFlow.currentStep + 1);
                    } else {
                        passwordReset = false;
                        // Any message other than "SWS" shows the "Código inválido" text and keeps
                        // the user on the password screen.
                        Snackbar.make(getWindow().getDecorView().getRootView(), "Código inválido", Snackbar.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // As in VerifyTokenTask, a malformed reply shows the generic error but does
                    // not touch passwordReset.
                    e.printStackTrace();
                    Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
                }
            } else {
                passwordReset = false;
                Snackbar.make(getWindow().getDecorView().getRootView(), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_SHORT).show();
            }
        }

    }

}
