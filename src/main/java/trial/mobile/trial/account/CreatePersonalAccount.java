/*
 * Runs a four-step sign-up activity. The steps are profile (names, birthday, sex), login (email
 * and password), optional data (postal code and a how-did-you-hear index), and a final confirm
 * step. Values go into a shared Account.Form, and the listener given to the Stepper checks each
 * step by its index. Each email edit restarts a 2 second timer that runs EmailCheckTask, and step
 * 1 passes only after a reply marks the current email available. Step 2 starts SignUpTask and
 * holds the user there until the task reports success and advances the Stepper itself. Form and
 * flags survive recreation through Bundle keys.
 */
package trial.mobile.trial.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Years;
import org.json.JSONException;
import org.json.JSONObject;

import trial.mobile.trial.R;
import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.account.model.Account;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;
import trial.mobile.trial.util.FontHelper;
import trial.mobile.trial.util.Stepper;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

public class CreatePersonalAccount extends AppCompatActivity {

    /**
     * Shown in place of contentLayout while SignUpTask is running.
     */
    private TRLLoading loadingView;

    /**
     * Spinner position sent as "how" in the sign-up request; stays at the int default 0 until a
     * selection is reported.
     */
    private int howKnowUsIndex;

    /**
     * Collects values across all steps; onRestoreInstanceState replaces it with the deserialized
     * form.
     */
    private Account.Form accountForm;

    /**
     * Its currentStep picks what onSaveInstanceState copies, and SignUpTask uses it to move one
     * step forward.
     */
    private Stepper stepper;

    /**
     * Shown, with birthdayText, in place of defineBirthdayButton once a birthday is set.
     */
    private RelativeLayout birthdayInfoLayout;

    private TextView birthdayText;

    private Button nextButton;

    private Button defineBirthdayButton;

    private TextInputLayout postalCodeLayout;

    private TextInputLayout firstNameLayout;

    private TextInputLayout lastNameLayout;

    private TextInputLayout emailLayout;

    private TextInputLayout passwordLayout;

    private TextInputLayout confirmPasswordLayout;

    private RadioGroup sexRadioGroup;

    private RelativeLayout contentLayout;

    private CalendarDatePickerDialogFragment birthdayPicker;

    /**
     * True only after an EmailCheckTask reply accepted the current email; every edit and every
     * check start reset it to false, and step 1 cannot pass without it.
     */
    private boolean emailAvailable = false;

    /**
     * Set when sign-up succeeds, so step 2 validation passes without sending the request again.
     */
    private boolean accountCreated = false;

    /**
     * Created lazily on the first email edit or retry tap, then reused to post and cancel the
     * delayed email check.
     */
    Handler handler;

    /* Shows the birthday picker as a dialog fragment */
    private void showBirthdayPicker() {
        birthdayPicker.show(getSupportFragmentManager(), "date_picker");
    }

    /**
     * Puts the status drawable at the end of the email field and clears the other compound
     * drawables; used for the checking, available and unavailable icons.
     */
    @SuppressWarnings("deprecation")
    final void setEmailIcon(int icon) {
        if (emailLayout.getEditText() != null)
            emailLayout.getEditText().setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(icon), null);
    }

    /**
     * Yes ends the activity with RESULT_CANCELED and an empty intent; No has a null listener, so
     * it only closes the dialog. The cancel button, back key and home arrow all lead here.
     */
    private void showCancelDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.title_cancel_sign_trial_account)
                .setMessage(R.string.message_cancel_sign_trial_account)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialogInterface, int i) {
                        setResult(RESULT_CANCELED, new Intent());

                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    public void cancel(View view) {
        showCancelDialog();
    }

    @Override
    public void onBackPressed() {
        showCancelDialog();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_create_personal_account);

        // Fresh form for a new session; a saved one overwrites it later in onRestoreInstanceState.
        accountForm = new Account.Form();

        /*
         * Setup toolbar
         */
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        FontHelper.applyFont(this, toolbar, "fonts/Share/regular.ttf");

        contentLayout = (RelativeLayout) findViewById(R.id.content);
        loadingView = (TRLLoading) findViewById(R.id.loading);

        postalCodeLayout = (TextInputLayout) findViewById(R.id.postal_code);

        final Spinner howKnowSpinner = (Spinner) findViewById(R.id.how_know_us);
        howKnowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                howKnowUsIndex = position;
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Asks the adapter for each item view with no recycled view and sets the light font on it;
        // any item view that is not a TextView makes the cast throw ClassCastException.
        for (int i = 0, c = howKnowSpinner.getAdapter().getCount(); i < c; i++)
            ((TextView) howKnowSpinner.getAdapter().getView(i, null, null)).setTypeface(Typeface.createFromAsset(
                    getAssets(),
                    "fonts/SegoeUI/light.ttf"
            ));

        birthdayInfoLayout = (RelativeLayout) findViewById(R.id.birthday_info);
        birthdayText = (TextView) findViewById(R.id.birthday);
        defineBirthdayButton = (Button) findViewById(R.id.define_birthday);

        defineBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showBirthdayPicker();
            }
        });

        findViewById(R.id.edit_birthday).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBirthdayPicker();
            }
        });

        final Calendar now = Calendar.getInstance();
        // Moves today back 13 years, so the latest date the picker allows is the same day 13 years
        // ago, and the picker opens on that date.
        now.add(Calendar.YEAR, -13);

        birthdayPicker = new CalendarDatePickerDialogFragment();
        final MonthAdapter.CalendarDay maxDate =
                new MonthAdapter.CalendarDay(now);

        /* Date range: default start date up to 13 years ago */
        birthdayPicker.setDateRange(null, maxDate);

        /* Preselected date */
        final int year = now.get(Calendar.YEAR);
        // Calendar months are 0-based, and onDateSet passes its month straight back into
        // Calendar.set, so both directions use the same numbering.
        final int month = now.get(Calendar.MONTH);
        final int day = now.get(Calendar.DAY_OF_MONTH);
        birthdayPicker.setPreselectedDate(year, month, day);

        birthdayPicker.setOnDateSetListener(new CalendarDatePickerDialogFragment.OnDateSetListener() {
            @Override
            public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
                // Calendar.set changes only the date fields, so the stored birthday keeps the
                // current time of day.
                final Calendar calendar = Calendar.getInstance();

                calendar.set(year, monthOfYear, dayOfMonth);

                Account.setBirthday(accountForm.account, calendar.getTime());
                // yearsBetween counts whole years only: a birthday falling on the day after
                // today's date, 20 years back, gives age 19. With no stored birthday the age is 0.
                if (Account.getBirthday(accountForm.account) != null)
                    Account.setAge(accountForm.account, Years.yearsBetween(new LocalDate(Account.getBirthday(accountForm.account).getTime()), new LocalDate()).getYears());
                else
                    Account.setAge(accountForm.account, 0);

                // Same day/month/year pattern used when the birthday is restored after recreation.
                birthdayText.setText(DateFormat.format("dd/MM/yyyy", calendar.getTime()));

                defineBirthdayButton.setVisibility(View.GONE);
                birthdayInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        firstNameLayout = (TextInputLayout) findViewById(R.id.first_name);
        lastNameLayout = (TextInputLayout) findViewById(R.id.last_name);

        emailLayout = (TextInputLayout) findViewById(R.id.email);
        assert emailLayout.getEditText() != null;
        emailLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            // Every change stores the email, clears availability and restarts the timer, so a
            // check runs only after 2 seconds without typing. For example, three characters typed
            // 500 ms apart lead to one check, 2 seconds after the last one.
            @Override public void afterTextChanged(Editable editable) {
                accountForm.setEmail(editable.toString());
                emailAvailable = false;

                if (handler == null)
                    handler = new Handler();
                // Drops the check queued by the previous keystroke before queuing a new one.
                handler.removeCallbacks(emailCheckRunnable);
                handler.postDelayed(emailCheckRunnable, 2000 /* t in ms */);

                // The checking icon stays until a reply sets available or unavailable.
                setEmailIcon(R.drawable.checking);
            }
        });

        passwordLayout = (TextInputLayout) findViewById(R.id.password);
        if (passwordLayout.getEditText() != null) {
            passwordLayout.getEditText().setTypeface(Typeface.DEFAULT);
            passwordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        }
        confirmPasswordLayout = (TextInputLayout) findViewById(R.id.confirm_password);
        if (confirmPasswordLayout.getEditText() != null) {
            confirmPasswordLayout.getEditText().setTypeface(Typeface.DEFAULT);
            confirmPasswordLayout.getEditText().setTransformationMethod(new PasswordTransformationMethod());
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCancelDialog();
            }
        });

        nextButton = (Button) findViewById(R.id.next);

        sexRadioGroup = (RadioGroup) findViewById(R.id.sex_radio_group);
        sexRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the male button stores "F", including -1, which the group
                // reports when it is cleared.
                Account.setSex(accountForm.account, checkedId == R.id.sex_male_radio_button ? "M" : "F");
            }
        });

        final Stepper.StepperBuilder builder = new Stepper.StepperBuilder(this);
        // The array order fixes the step indices: 0 profile, 1 login, 2 optional, 3 confirm. The
        // cases in validateStep, onStepShown and onSaveInstanceState depend on this order.
        builder.views = new LinearLayout[]{
                (LinearLayout) findViewById(R.id.profile_layout),
                (LinearLayout) findViewById(R.id.login_layout),
                (LinearLayout) findViewById(R.id.optional_layout),
                (LinearLayout) findViewById(R.id.confirm_layout)
        };
        builder.listener = new Stepper.StepListener() {
                    @Override public void onStepShown(Stepper.Step step) {
                        // Only steps 2 and 3 relabel the next button; other indices leave the
                        // label as it is.
                        switch (step.index) {
                            case 2: nextButton.setText(R.string.create); break;
                            case 3: nextButton.setText(R.string.conclude); break;
                        }
                    }

                    @Override public boolean validateStep(Stepper.Step step) {
                        // Starts false, so an index without a case, such as 3, reports the step as
                        // not valid.
                        boolean valid = false;

                        switch (step.index) {
                            case 0:
                                /*
                                 * Profile step
                                 */
                                accountForm.setFirstName(firstNameLayout.getEditText() != null ? firstNameLayout.getEditText().getText().toString() : "");
                                // An absent field is read as an empty string, which then fails the
                                // non-empty check below.
                                accountForm.setLastName(lastNameLayout.getEditText() != null ? lastNameLayout.getEditText().getText().toString() : "");

                                final Account account = accountForm.account;
                                final boolean nameValid = !account.firstName.equals("");
                                final boolean lastNameValid = !account.lastName.equals("");
                                final boolean birthdayValid = account.birthday != null;
                                final boolean genderValid = account.sex != null && !account.sex.equals("");

                                // Disabling the error on a valid field removes any message set on
                                // an earlier attempt.
                                firstNameLayout.setErrorEnabled(!nameValid);
                                lastNameLayout.setErrorEnabled(!lastNameValid);

                                if (!nameValid) firstNameLayout.setError("Insira o seu primeiro nome");
                                if (!lastNameValid) lastNameLayout.setError("Insira o seu sobrenome");

                                // Birthday and sex have no error text; a missing value only keeps
                                // the step from passing.
                                valid = nameValid && lastNameValid && birthdayValid && genderValid;

                                break;
                            case 1:
                                /*
                                 * Login step
                                 */
                                final String emailString;
                                final String passwordString;
                                final String confirmPasswordString;

                                emailString = emailLayout.getEditText() != null ? emailLayout.getEditText().getText().toString() : "";
                                passwordString = passwordLayout.getEditText() != null ? passwordLayout.getEditText().getText().toString() : "";
                                confirmPasswordString = confirmPasswordLayout.getEditText() != null ? confirmPasswordLayout.getEditText().getText().toString() : "";

                                /* Email validation */
                                final boolean isEmailValid;
                                // The format check uses the platform email pattern. A matching
                                // address is stored again here as well as in the text watcher.
                                if (Patterns.EMAIL_ADDRESS.matcher(emailString).matches()) {
                                    accountForm.setEmail(emailString);
                                    isEmailValid = true;
                                    // The error is cleared only once availability is confirmed, so
                                    // an unavailable message from the last check stays visible.
                                    if (emailAvailable)
                                        emailLayout.setErrorEnabled(false);
                                } else {
                                    isEmailValid = false;
                                    emailLayout.setErrorEnabled(true);
                                    // A blank field gets the enter-email text; any other
                                    // non-matching text gets the invalid-email text.
                                    emailLayout.setError(emailString.equals("") ? "Insira o email" : "Email inválido");
                                }

                                /* Password validation */
                                final boolean isPasswordValid;
                                // Needs at least 8 characters, then an exact match with the
                                // confirmation. For example, "abc12345" passes the length test but
                                // fails if the confirmation is "abc1234".
                                if (!passwordString.equals("") && passwordString.length() >= 8) {
                                    if (passwordString.equals(confirmPasswordString)) {
                                        accountForm.password = passwordString;
                                        isPasswordValid = true;
                                    } else {
                                        isPasswordValid = false;
                                        passwordLayout.setError("As senhas não coincidem");
                                        confirmPasswordLayout.setError("As senhas não coincidem");
                                    }
                                } else {
                                    isPasswordValid = false;
                                    passwordLayout.setError("Insira uma senha com no mínimo 8 dígitos");
                                }

                                // Pressing next within 2 seconds of the last email edit returns
                                // false even for a well-formed address, because no check has
                                // finished yet.
                                valid = emailAvailable && isEmailValid && isPasswordValid;

                                break;
                            case 2:
                                /*
                                 * Optional information step
                                 */
                                final Address address = new Address(Locale.getDefault());
                                address.setPostalCode(postalCodeLayout.getEditText() != null ? postalCodeLayout.getEditText().getText().toString() : "");
                                accountForm.setAddress(address);

                                // The first pass starts sign-up and returns false, keeping the
                                // user on this step. On success SignUpTask sets accountCreated and
                                // advances the stepper, and later passes return true without
                                // another request.
                                if (!accountCreated)
                                    new SignUpTask().execute();

                                valid = accountCreated;

                                break;
                        }

                        return valid;
                    }

                    @Override public void onFinish() {
                        // The result carries the account, including the id set by a successful
                        // sign-up, under the "account" extra.
                        setResult(RESULT_OK, new Intent().putExtra("account", accountForm.account));
                        finish();
                    }

                    @Override public boolean canGoBack() {
                        return true;
                    }
                };
        stepper = builder
                .withNextButton(nextButton)
                .build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow asks for confirmation like the back key; super is still called with the
        // item.
        if (item.getItemId() == android.R.id.home)
            showCancelDialog();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Keys read here must match those written in onSaveInstanceState: "step", "account",
        // "confirm_password", "postal_code", "email_available", "account_created".
        stepper.goToStep(savedInstanceState.getInt("step"));

        accountForm = (Account.Form) savedInstanceState.getSerializable("account");

        if (accountForm != null) {
            final Account account = accountForm.account;

            if (firstNameLayout.getEditText() != null)
                firstNameLayout.getEditText().setText(account.firstName);
            if (lastNameLayout.getEditText() != null)
                lastNameLayout.getEditText().setText(account.lastName);

            // Same visibility swap as onDateSet: a birthday shows its text, otherwise the define
            // button returns.
            if (account.birthday != null) {
                defineBirthdayButton.setVisibility(View.GONE);
                birthdayInfoLayout.setVisibility(View.VISIBLE);
                birthdayText.setText(DateFormat.format("dd/MM/yyyy", account.birthday));
            } else {
                defineBirthdayButton.setVisibility(View.VISIBLE);
                birthdayInfoLayout.setVisibility(View.GONE);
            }

            // "M" checks the male button; any other stored value checks the female button.
            if (account.sex != null)
                ((RadioButton) sexRadioGroup.findViewById(account.sex.equals("M") ? R.id.sex_male_radio_button : R.id.sex_female_radio_button)).setChecked(true);

            if (emailLayout.getEditText() != null)
                emailLayout.getEditText().setText(account.getEmail());

            // The password comes from the form, which holds only what was copied on save or at
            // step 1 validation.
            if (passwordLayout.getEditText() != null)
                passwordLayout.getEditText().setText(accountForm.password);
            if (confirmPasswordLayout.getEditText() != null)
                confirmPasswordLayout.getEditText().setText(savedInstanceState.getString("confirm_password"));

            // Read from its own key, since the form's address is not serialized.
            if (postalCodeLayout.getEditText() != null)
                postalCodeLayout.getEditText().setText(savedInstanceState.getString("postal_code"));

            // Both flags are restored only when a saved form exists.
            emailAvailable = savedInstanceState.getBoolean("email_available");
            accountCreated = savedInstanceState.getBoolean("account_created");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Copies typed values into the form before it is serialized, since the form is otherwise
        // filled only when a step is validated. Steps are numbered from 0.
        switch (stepper.currentStep) {
            case 0:
                /*
                 * Profile step
                 */
                if (firstNameLayout.getEditText() != null)
                    accountForm.setFirstName(firstNameLayout.getEditText().getText().toString());
                if (lastNameLayout.getEditText() != null)
                    accountForm.setLastName(lastNameLayout.getEditText().getText().toString());

                break;
            case 1:
                /*
                 * Login step
                 */
                if (passwordLayout.getEditText() != null)
                    accountForm.password = passwordLayout.getEditText().getText().toString();

                break;
            case 2:
                /*
                 * Optional information step
                 */
                if (postalCodeLayout.getEditText() != null) {
                    final Address address = new Address(Locale.getDefault());
                    address.setPostalCode(postalCodeLayout.getEditText().getText().toString());
                    accountForm.setAddress(address);
                }

                break;
        }
        // Requires Account.Form to be Serializable.
        outState.putSerializable("account", accountForm);
        if (confirmPasswordLayout.getEditText() != null)
            outState.putString("confirm_password", confirmPasswordLayout.getEditText().getText().toString());
        if (postalCodeLayout.getEditText() != null)
            outState.putString("postal_code", postalCodeLayout.getEditText().getText().toString());
        outState.putInt("step", stepper.currentStep);
        outState.putBoolean("email_available", emailAvailable);
        outState.putBoolean("account_created", accountCreated);
    }

    /**
     * A field initializer, so it exists before any listener set up in onCreate can post it. Each
     * run starts a new EmailCheckTask.
     */
    Runnable emailCheckRunnable = new Runnable() {
        @Override public void run() {
            new EmailCheckTask().execute();
        }
    };

    /**
     * Builds the request body on the UI thread, sends it on a background thread, and applies the
     * reply back on the UI thread.
     */
    final class EmailCheckTask extends AsyncTask<Void, Void, JSONObject> {
        private JSONObject requestBody;

        @Override
        protected JSONObject doInBackground(Void... voids) {
            // The request runs synchronously on the worker thread. Its result is cast to
            // JSONObject, and null counts as a failed request.
            final ApiRequest request = new ApiRequest.Builder(CreatePersonalAccount.this)
                    .setUrl("https://accounts.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .request;

            return (JSONObject) request.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Availability and errors are reset as each check starts, so an earlier answer cannot
            // stand for the email being checked.
            emailAvailable = false;
            emailLayout.setErrorEnabled(false);
            emailLayout.setError(null);

            // Takes the email from the form at start time; onPostExecute compares against this
            // copy.
            requestBody = new JSONObject();

            try {
                requestBody
                        .put("r", "chkem")
                        .put("email", accountForm.account.getEmail());
            } catch (JSONException e) {
                // A failed put is only logged; the body is sent with whatever was added.
                e.printStackTrace();
            }
        }

        @SuppressWarnings("ConstantConditions")
        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // A reply for an email edited since is dropped: the edit has its own check pending.
            if (!requestBody.optString("email").equals(accountForm.account.getEmail()))
                return;

            if (jsonObject != null) {
                try {
                    // A reply without "message" throws JSONException, which is only logged, so the
                    // icon stays on checking and availability stays false.
                    switch (jsonObject.getString("message")) {
                        // Only "NE" marks the email available; any other message shows the
                        // unavailable error.
                        case "NE":
                            emailAvailable = true;
                            emailLayout.setErrorEnabled(false);
                            setEmailIcon(R.drawable.available);
                            break;
                        default:
                            emailLayout.setErrorEnabled(true);
                            emailLayout.setError("Email indisponível");
                            setEmailIcon(R.drawable.unavailable);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // With no reply, the email is marked unavailable and a snackbar offers a retry.
                setEmailIcon(R.drawable.unavailable);
                emailLayout.setErrorEnabled(true);
                emailLayout.setError("Email indisponível");

                Snackbar.make(
                        findViewById(R.id.coordinator_layout),
                        getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message),
                        Snackbar.LENGTH_LONG
                ).setAction(R.string.action_try, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The retry restarts the same 2 second delay used for typing, rather than
                        // checking at once.
                        if (handler == null)
                            handler = new Handler();
                        handler.removeCallbacks(emailCheckRunnable);
                        handler.postDelayed(emailCheckRunnable, 2000 /* t in ms */);

                        setEmailIcon(R.drawable.checking);
                    }
                }).show();
            }
        }
    }

    /**
     * Hides the form behind the loading view, sends every collected field, and on success stores
     * the new id and moves to the confirm step.
     */
    final class SignUpTask extends AsyncTask<Void, Void, JSONObject> {
        private JSONObject requestBody;

        @SuppressWarnings("ConstantConditions")
        @Override
        protected JSONObject doInBackground(Void... voids) {
            final ApiRequest request = new ApiRequest.Builder(CreatePersonalAccount.this)
                    .setUrl("https://accounts.example/action")
                    .setBody(new RequestBody().withJson(requestBody))
                    .request;

            return (JSONObject) request.execute();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            contentLayout.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.start();

            // By now step 2 validation has set the address, so account.address is filled when this
            // runs from there or from a retry.
            final Account account = accountForm.account;

            requestBody = new JSONObject();

            try {
                requestBody
                        .put("r", "sign")
                        .put("type", "user")
                        .put("name", account.firstName)
                        .put("last_name", account.lastName)
                        .put("birthday", DateFormat.format("yyyy-MM-dd", account.birthday))
                        .put("sex", account.sex)
                        .put("zip", account.address.getPostalCode())
                        .put("email", account.getEmail())
                        .put("password", accountForm.password)
                        .put("how", howKnowUsIndex)
                ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            if (jsonObject != null) {
                try {
                    switch (jsonObject.getString("message")) {
                        // "SWS" is the only success message. The step is advanced here because
                        // validateStep returned false when it started this task.
                        case "SWS":
                            accountCreated = true;

                            accountForm.setId(jsonObject.getInt("id"));

                            stepper.goToStep(stepper.currentStep + 1);
                            break;
                        // Any other message shows a snackbar whose retry starts a new SignUpTask,
                        // which rebuilds the body from the current form.
                        default:
                            Snackbar.make(
                                    findViewById(R.id.coordinator_layout),
                                    getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message),
                                    Snackbar.LENGTH_LONG
                            ).setAction(R.string.action_try, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    new SignUpTask().execute();
                                }
                            }).show();
                            break;
                    }
                } catch (JSONException e) {
                    // A reply without "message" or "id" is treated like a failed sign-up and
                    // offers the same retry.
                    e.printStackTrace();
                    Snackbar.make(
                            findViewById(R.id.coordinator_layout),
                            getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message),
                            Snackbar.LENGTH_LONG
                    ).setAction(R.string.action_try, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            new SignUpTask().execute();
                        }
                    }).show();
                }
            } else {
                // A null reply means the request failed; the same retry is offered.
                Snackbar.make(
                        findViewById(R.id.coordinator_layout),
                        getString(R.string.unknown_error_title) + getString(R.string.unknown_error_message),
                        Snackbar.LENGTH_LONG
                ).setAction(R.string.action_try, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new SignUpTask().execute();
                    }
                }).show();
            }

            // Runs on every outcome: the loading view is stopped and the form shown again, on
            // success after the stepper has moved on.
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
    }
}
