/*
 * Runs a four-step sign-up for an institutional account: CNPJ, then name, login and password, then
 * optional details, then confirmation. Edits to the CNPJ and login fields write into the shared
 * registration form and start a server check 2 seconds after the last keystroke, using one shared
 * Handler. The CNPJ check sets cnpjValid, which step 0 reads before it lets the user move on.
 * Leaving step 2 starts SignUpTask, which jumps the stepper to step 3 on success, and onFinish
 * returns the account to the caller. All three background tasks POST a JSON body with an "r"
 * action key to the same endpoint through ApiRequest and handle a null result as a failure that
 * offers a retry.
 */
package trial.mobile.trial.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import trial.mobile.trial.R;
import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.account.model.AccountData;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;
import trial.mobile.trial.util.FontHelper;
import trial.mobile.trial.util.Stepper;

/**
 * Form state lives in registration and is read again by each step's validation; the flags
 * cnpjValid and signedUp decide whether steps 0 and 2 may be left.
 */
public class CreateInstitutionalAccount extends android.support.v7.app.AppCompatActivity {
    /**
     * Spinner position sent as "how" in the sign-up request; it stays 0 until the spinner listener
     * reports a selection.
     */
    private int howKnowUsIndex;
    /**
     * Reused only by the failed-CNPJ path, so a later message replaces the text of the same bar
     * instead of creating another.
     */
    private Snackbar snackbar;
    private Stepper stepper;
    /**
     * Created on the first text change and shared by both debounced checks; removeCallbacks is
     * given one specific runnable, so restarting the CNPJ timer never cancels a pending login
     * check, or the reverse.
     */
    private Handler handler;
    private RelativeLayout contentLayout;
    private TRLLoading loadingView, cnpjLoadingView;
    private Button nextButton;
    private LinearLayout cnpjDataLayout;
    private LoginCustomization customization;
    private TextInputLayout cnpjLayout, institutionNameLayout, loginLayout, passwordLayout, confirmPasswordLayout;
    /**
     * Holds the account fields, while the password is kept on the form itself and is set only once
     * step 1 passes.
     */
    private AccountData.AccountForm registration;
    /**
     * signedUp becomes true only after the server accepts the sign-up; cnpjValid is reset on every
     * CNPJ edit and becomes true only when a check returns status OK.
     */
    private boolean signedUp = false, cnpjValid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_institutional_account);
        // Created before the listeners below, because every watcher writes into it.
        registration = new AccountData.AccountForm();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FontHelper.applyFont(this, toolbar, "fonts/Share/regular.ttf");

        // The extra is looked up under the fully qualified name of LoginCustomization.
        if (getIntent() != null) customization = (LoginCustomization) getIntent().getSerializableExtra(LoginCustomization.class.getName());

        contentLayout = (RelativeLayout) findViewById(R.id.content);

        loadingView = (TRLLoading) findViewById(R.id.loading);
        cnpjLoadingView = (TRLLoading) findViewById(R.id.cnpj_loading);

        cnpjLayout = (TextInputLayout) findViewById(R.id.cnpj);
        if (cnpjLayout.getEditText() != null) {
            // Only digits and the punctuation of a formatted CNPJ can be typed; any other key is
            // ignored.
            cnpjLayout.getEditText().setKeyListener(DigitsKeyListener.getInstance("0123456789./-"));
            cnpjLayout.getEditText().addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit restarts a 2000 ms timer; typing 14 digits with gaps under 2 s
                    // triggers a single check 2 s after the last digit.
                    registration.setCnpj(s.toString());

                    // Check the CNPJ only once the user has stopped typing for a while
                    handler = (handler == null) ? new Handler() : handler;
                    handler.removeCallbacks(cnpjCheckRunnable);
                    handler.postDelayed(cnpjCheckRunnable, 2000);

                    // Rows from an earlier lookup belong to the old number, so they are removed at
                    // once.
                    cnpjDataLayout.removeAllViews();
                    cnpjDataLayout.setVisibility(View.GONE);

                    setTrailingIcon(cnpjLayout, R.drawable.checking);
                    cnpjLayout.setErrorEnabled(false);

                    // Cancels any earlier success, so step 0 cannot pass until the check for the
                    // new text returns OK.
                    cnpjValid = false;

                    // The field spinner started here is stopped by CnpjCheckTask.onPostExecute.
                    cnpjLoadingView.setVisibility(View.VISIBLE);
                    cnpjLoadingView.start();
                }
            });
        }
        // The watcher above reads this field only when text changes, so assigning it after the
        // listener is attached works provided no change fires before this line.
        cnpjDataLayout = (LinearLayout) findViewById(R.id.cnpj_data);

        institutionNameLayout = (TextInputLayout) findViewById(R.id.institution_name);

        loginLayout = (TextInputLayout) findViewById(R.id.login);
        loginLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Same debounce as the CNPJ field, with its own runnable and its own 2 s delay.
                registration.setLogin(s.toString());

                // Check the login only once the user has stopped typing for a while
                handler = (handler == null) ? new Handler() : handler;
                handler.removeCallbacks(emailCheckRunnable);
                handler.postDelayed(emailCheckRunnable, 2000);

                // Shows the checking icon right away; EmailCheckTask later replaces it with the
                // available or unavailable icon.
                setTrailingIcon(loginLayout, R.drawable.checking);
                loginLayout.setErrorEnabled(false);
            }
        });

        passwordLayout = (TextInputLayout) findViewById(R.id.password);

        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.confirm_password);

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCancelDialog();
            }
        });

        nextButton = (Button) findViewById(R.id.next);

        Spinner howKnowUs = (Spinner) findViewById(R.id.how_know_us);
        howKnowUs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                howKnowUsIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        int size = howKnowUs.getAdapter().getCount();
        for(int i = 0; i < size; i++) {
            ((TextView) howKnowUs.getAdapter().getView(i, null, null)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/SegoeUI/light.ttf"));
        }

        Stepper.StepperBuilder stepperBuilder = new Stepper.StepperBuilder(this);
        // The order of this array fixes the step indices 0 to 3 that validateStep and onStepShown
        // switch on.
        stepperBuilder.views = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.institution_layout),
                (LinearLayout) findViewById(R.id.login_layout),
                (LinearLayout) findViewById(R.id.optional_layout),
                (LinearLayout) findViewById(R.id.confirm_layout)
        };
        stepperBuilder.listener = new Stepper.StepListener() {
                    @Override
                    public boolean validateStep(Stepper.Step step) {
                        Log.e("Position", String.valueOf(step.index));
                        boolean valid = false;
                        switch (step.index) {
                            case 0:
                                registration.setCnpj((cnpjLayout.getEditText() != null) ? cnpjLayout.getEditText().getText().toString() : "");

                                AccountData data = registration.account;
                                Log.e("Step", "First");
                                // The error display is turned on only for an empty value here;
                                // setError with a message in the invalid branch shows the error
                                // again.
                                cnpjLayout.setErrorEnabled(data.cnpj.equals(""));
                                if (data.cnpj.equals("")) {
                                    cnpjLayout.setError("Insira o CNPJ da sua instituição");
                                } else {
                                    // cnpjValid reflects only the last server check, so a number
                                    // typed less than 2 s ago, or one whose check failed or is
                                    // still running, fails here.
                                    if (!cnpjValid) {
                                        cnpjLayout.setError("CNPJ inválido. Formato: 00.000.000/0000-00");
                                    } else {
                                        valid = true;
                                    }
                                }
                                break;
                            case 1:
                                registration.setInstitutionName((institutionNameLayout.getEditText() != null) ? institutionNameLayout.getEditText().getText().toString() : "");
                                registration.setLogin((loginLayout.getEditText() != null) ? loginLayout.getEditText().getText().toString() : "");

                                String password = (passwordLayout.getEditText() != null) ? passwordLayout.getEditText().getText().toString() : "";
                                String confirmPassword = (confirmPasswordLayout.getEditText() != null) ? confirmPasswordLayout.getEditText().getText().toString() : "";

                                data = registration.account;
                                // Each required field shows its own error, and the empty checks
                                // are applied again at the end of this case.
                                institutionNameLayout.setErrorEnabled(data.institutionName.equals(""));
                                if (data.institutionName.equals(""))
                                    institutionNameLayout.setError("Insira um nome de exibição da instituição");
                                loginLayout.setErrorEnabled(data.getLogin().equals(""));
                                if (data.getLogin().equals(""))
                                    loginLayout.setError("Insira um login");

                                // The length test alone rejects an empty password; "abc12345" (8
                                // characters) passes when the confirmation is equal, while
                                // "abc1234" (7) puts the error on both fields.
                                if (!password.equals("") && password.length() >= 8) {
                                    if (!password.equals(confirmPassword)) {
                                        passwordLayout.setError("As senhas não coincidem");
                                        confirmPasswordLayout.setError("As senhas não coincidem");
                                    } else {
                                        // The password is stored on the form only after both
                                        // entries match.
                                        registration.password = password;
                                        valid = true;
                                    }
                                } else {
                                    passwordLayout.setError("Insira uma senha com no mínimo 8 dígitos");
                                    confirmPasswordLayout.setError("Insira uma senha com no mínimo 8 dígitos");
                                }
                                // The name and the login are required as well.
                                valid = valid && !data.institutionName.equals("") && !data.getLogin().equals("");
                                break;
                            case 2:
                                // The first call starts the request and returns false, so the
                                // stepper stays put; on success SignUpTask itself calls
                                // goToStep(3), and any later call simply returns true.
                                if (!signedUp)
                                    new SignUpTask().execute();
                                valid = signedUp;
                                break;
                        }
                        return valid;
                    }

                    @Override
                    public void onStepShown(Stepper.Step step) {
                        // Only indices 2 and 3 change the button label; earlier steps keep the
                        // label set in the layout.
                        switch(step.index) {
                            case 2:
                                nextButton.setText(R.string.create);
                                break;
                            case 3:
                                nextButton.setText(R.string.conclude);
                        }
                    }

                    @Override
                    public void onFinish() {
                        // The caller receives the account, with its server id set by SignUpTask,
                        // under the "account" key and RESULT_OK.
                        setResult(RESULT_OK, new Intent().putExtra("account", registration.account));
                        finish();
                    }

                    @Override
                    public boolean canGoBack() {
                        // Always refuses to go back, so the stepper only moves forward.
                        return false;
                    }
                };
        // The stepper drives the step changes through the given next button.
        stepper = stepperBuilder
                .withNextButton(nextButton)
                .build();
    }

    /**
     * Sets only the end drawable; passing null for the other three positions clears any start, top
     * or bottom drawable on the field.
     */
    private void setTrailingIcon(TextInputLayout inputLayout, int drawableResource) {
        if (inputLayout.getEditText() != null)
            inputLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(drawableResource), null);
    }

    /**
     * Opens the same confirmation dialog as the cancel button, through a public method that takes
     * the clicked View.
     */
    public void cancel(View view) {
        showCancelDialog();
    }

    private void showCancelDialog() {
        // Yes ends the activity without setting a result; No only closes the dialog.
        new android.support.v7.app.AlertDialog.Builder(this)
                .setTitle(R.string.title_cancel_sign_trial_account)
                .setMessage(R.string.message_cancel_sign_trial_account)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setNegativeButton(R.string.no, null)
                .show();
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour is replaced, so leaving always goes through the confirmation
        // dialog.
        showCancelDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                showCancelDialog();
                break;
        }
        // The home case still falls through to super and returns its value.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hides the form and shows the full-screen loading view, builds the sign-up body on the main
     * thread, posts it, then handles the reply and restores the form.
     */
    final class SignUpTask extends AsyncTask {
        private JSONObject requestBody;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            AccountData data = registration.account;

            requestBody = new JSONObject();
            try {
                requestBody.put("r", "sign")
                        .put("type", "institution")
                        .put("cnpj", data.cnpj)
                        .put("infos", data.infos)
                        .put("name", new String(data.institutionName.getBytes("UTF-8"), "ISO8859-1"))
                        .put("email", data.getLogin())
                        .put("password", registration.password)
                        .put("how", howKnowUsIndex);
            } catch (JSONException | UnsupportedEncodingException e) {
                // After an exception the body keeps the fields already put, and doInBackground
                // still sends it.
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread; the result is cast to JSONObject in onPostExecute, and
            // null is handled there as a failure.
            return new ApiRequest.Builder(CreateInstitutionalAccount.this)
                    .setUrl("https://conta.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(Object value) {
            // A null response means the request produced no JSON. In that case the spinner is
            // removed, the step does not advance and the generic error offers a retry.
            JSONObject response = (JSONObject) value;
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // "SWS" is the only reply treated as success; any other message, or a reply
                    // without a "message" key (which throws), shows the retry snackbar, and retry
                    // builds a fresh task from the current form.
                    if (response.getString("message").equals("SWS")) {
                        signedUp = true;

                        // The server id is stored on the form, so the account handed back in
                        // onFinish carries it.
                        registration.setId(response.getInt("id"));

                        // Moves straight to the confirmation step instead of waiting for another
                        // press of next.
                        stepper.goToStep(3);
                    } else {
                        Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                                .setAction(R.string.action_try, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        new SignUpTask().execute();
                                    }
                                }).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                            .setAction(R.string.action_try, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SignUpTask().execute();
                                }
                            }).show();
                }
            } else {
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new SignUpTask().execute();
                            }
                        }).show();
            }
            // Runs after every branch, so the form comes back whether the sign-up succeeded or
            // failed.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the typed CNPJ with the server; on OK it marks the number valid, stores the lookup
     * and lists some of its fields below the input.
     */
    final class CnpjCheckTask extends AsyncTask {
        private JSONObject requestBody;

        private long cnpj;

        public CnpjCheckTask() {
            // The CNPJ is captured when the task is constructed: "12.345.678/0001-90" becomes
            // 12345678000190, and a value with no digits becomes 0.
            String str = registration.account.cnpj.replaceAll("[^0-9]", "");
            // Sent as a number, so leading zeros are lost: "00.123.456/0001-00" is sent as
            // 123456000100; a long has room for the 14 digits of a CNPJ.
            cnpj = str.equals("") ? 0 : Long.parseLong(str);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            requestBody = new JSONObject();
            try {
                requestBody.put("r", "cnpj")
                        .put("cnpj", cnpj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiRequest.Builder(CreateInstitutionalAccount.this)
                    .setUrl("https://conta.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(Object value) {
            JSONObject response = (JSONObject) value;
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Only status OK counts as valid; any other status uses the reply's "message"
                    // for both the field error and the snackbar.
                    if (response.getString("status").equals("OK")) {
                        cnpjValid = true;

                        setTrailingIcon(cnpjLayout, R.drawable.available);
                        cnpjLayout.setErrorEnabled(false);

                        // The whole CNPJ lookup result is kept Base64-encoded with the account
                        AccountData.setInfos(registration.account, Base64.encodeToString(response.toString().getBytes("UTF-8"), Base64.DEFAULT));

                        try {
                            // Titles come from the keys with the first letter capitalised, so
                            // "nome" becomes "Nome" and "telefone" becomes "Telefone";
                            // "natureza_juridica" gets a fixed title instead.
                            String[] keys = {"nome", "telefone", "email", "natureza_juridica"};
                            for (String key : keys) {
                                View viewItem = getLayoutInflater().inflate(R.layout.item_cnpj, null);

                                TextView titleView = (TextView) viewItem.findViewById(R.id.title);
                                TextView textView = (TextView) viewItem.findViewById(R.id.text);

                                if (key.equals("natureza_juridica"))
                                    titleView.setText("Natureza jurídica");
                                else
                                    titleView.setText(key.substring(0, 1).toUpperCase() + key.substring(1));
                                // If a key is missing, getString throws: the rows added before it
                                // stay, the list stays hidden because the visibility line is not
                                // reached, and cnpjValid remains true.
                                textView.setText(response.getString(key));

                                cnpjDataLayout.addView(viewItem);
                            }
                            cnpjDataLayout.setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        setTrailingIcon(cnpjLayout, R.drawable.unavailable);
                        cnpjLayout.setErrorEnabled(true);
                        // A reply without "message" throws here and skips the spinner stop below.
                        cnpjLayout.setError(response.getString("message"));

                        if (snackbar == null)
                            snackbar = Snackbar.make(findViewById(R.id.coordinator_layout), response.getString("message"), Snackbar.LENGTH_SHORT);
                        else
                            snackbar.setText(response.getString("message"));
                        snackbar.show();
                    }


                    // With a response, the field spinner stops only when it parsed without an
                    // exception.
                    cnpjLoadingView.stop();
                    cnpjLoadingView.setVisibility(View.GONE);
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // With no response, the CNPJ is shown as unavailable and cnpjValid stays false
                // until a retry succeeds. The field spinner runs again only during a retry.
                setTrailingIcon(cnpjLayout, R.drawable.unavailable);
                cnpjLoadingView.stop();
                cnpjLoadingView.setVisibility(View.GONE);
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retry restarts the field spinner and builds a new task, which
                                // reads the CNPJ currently on the form.
                                cnpjLoadingView.setVisibility(View.VISIBLE);
                                cnpjLoadingView.start();
                                new CnpjCheckTask().execute();
                            }
                        }).show();
            }
        }
    }

    /**
     * Asks the server whether the login, sent as "email", is free; "NE" marks it available, and
     * any other message marks it as already used.
     */
    final class EmailCheckTask extends AsyncTask {
        private JSONObject requestBody;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Sets the checking icon again, because a retry from the snackbar does not pass
            // through the text watcher.
            setTrailingIcon(loginLayout, R.drawable.checking);
            requestBody = new JSONObject();
            try {
                requestBody
                        .put("r", "chkem")
                        .put("email", registration.account.getLogin());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new ApiRequest.Builder(CreateInstitutionalAccount.this)
                    .setUrl("https://conta.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .request.execute();
        }

        @Override
        protected void onPostExecute(Object value) {
            JSONObject response = (JSONObject) value;
            super.onPostExecute(response);
            if (response != null) {
                try {
                    // Every message other than "NE" falls to default, so an unknown reply also
                    // shows "Login já usado".
                    switch(response.getString("message")) {
                        case "NE":
                            setTrailingIcon(loginLayout, R.drawable.available);
                            loginLayout.setErrorEnabled(false);
                            break;
                        default:
                            setTrailingIcon(loginLayout, R.drawable.unavailable);
                            loginLayout.setErrorEnabled(true);
                            loginLayout.setError("Login já usado");
                    }
                } catch (JSONException e) {
                    // A reply without "message" leaves the checking icon in place and shows no
                    // error.
                    e.printStackTrace();
                }
            } else {
                // With no response the login is marked unavailable, and retry sends the current
                // login again.
                setTrailingIcon(loginLayout, R.drawable.unavailable);
                Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message), Snackbar.LENGTH_LONG)
                        .setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new EmailCheckTask().execute();
                            }
                        }).show();
            }
        }
    }


    /**
     * Each run builds a new task because an AsyncTask instance can execute only once; the field
     * initialisers run when the activity is constructed, before onCreate, so the watchers can post
     * these runnables.
     */
    private Runnable cnpjCheckRunnable = new Runnable() {
        @Override
        public void run() {
            new CnpjCheckTask().execute();
        }
    };

    private Runnable emailCheckRunnable = new Runnable() {
        @Override
        public void run() {
            new EmailCheckTask().execute();
        }
    };
}
