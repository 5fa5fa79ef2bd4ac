package trial.mobile.trial.account;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.Snackbar;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lorvovel.mobile.vhc.R;
import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.http.ApiRequest;
import trial.mobile.trial.http.RequestBody;
import trial.mobile.trial.account.model.AccountData;
import trial.mobile.trial.account.model.BaseAccount;
import trial.mobile.trial.account.model.UserAccount;

/**
 * Login screen that authenticates against the account API and, on success, adds the account to
 * AccountManager and reports it to the authenticator response that opened this screen.
 */
public class Login extends AppCompatActivity {
    /* Main view*/
    View rootView;
    /* Top view*/
    private ImageView logo;
    private TextView smallText;
    /* Login area */
    private LinearLayout loginArea;
    private RadioGroup accountTypeGroup;
    EditText emailField, passwordField;
    private Button loginButton, forgotPasswordButton, signUpButton;
    /*Loading*/
    private TRLLoading loading;

    /* Listener*/
    LoginListener listener;
    LoginCustomization customization;
    /**
     * Set from the launching intent in onCreate; finish() answers it once and then clears it.
     */
    private AccountAuthenticatorResponse authenticatorResponse = null;
    Intent result = null;
    AccountManager accountManager;
    String accountType;
    LoginState state;

    /**
     * Habilita o botão de login somente quando e-mail e senha estão preenchidos
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            final String email = emailField.getText().toString();
            final String password = passwordField.getText().toString();

            // Only exact empty text disables the button, so whitespace-only input still counts as
            // filled.
            final boolean isEnabled = !(email.equals("") || password.equals(""));
            TypedValue value = new TypedValue();
            // The disabled alpha comes from a dimension resource read as a float, with references
            // resolved.
            getResources().getValue(R.dimen.button_disabled, value, true);

            /* Definindo estado do botão 'Entrar' */
            loginButton.setAlpha(isEnabled ? 1f : value.getFloat());
            loginButton.setEnabled(isEnabled);
        }
    };

    /**
     * Seleciona o tipo de conta de acordo com o radio button selecionado
     *
     * @param checkedId Radio button selecionado
     */
    private void selectAccountType(int checkedId) {
        // An id matching none of the three leaves state.accountType unchanged, including -1 when
        // no button is checked.
        if (checkedId == R.id.personal_account)
            state.accountType = "user";
        else if (checkedId == R.id.institutional_account)
            state.accountType = "institution";
        else if (checkedId == R.id.governmental_account)
            state.accountType = "government";
    }

    /**
     * Define se a tarefa de login está em progresso
     *
     * @param loading {@code True} - Está carregando
     *                {@code False} - Não está carregando
     */
    private void setLoading(boolean loading) {
        /* Define a visibilidade da view */
        this.loading.setVisibility(loading ? View.VISIBLE : View.GONE);

        /* Define o estado da view de loading */
        if (loading) this.loading.start();
        else this.loading.stop();

        /* Define a visibilidade da área de login */
        this.loginArea.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    /**
     * Atualiza a imagem da logomarca de acordo com a orientação da tela
     */
    private void updateLogo() {
        /* Recebe a orientação da tela */
        final int orientation = getResources().getConfiguration().orientation;

        // The scale type is only overridden when the customization sets one; otherwise the
        // layout's value stays.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            /* Cria a logo */
            final Drawable logo = DrawableCompat.wrap(VectorDrawableCompat.create(getResources(), R.drawable.logo_t, getTheme()));
            DrawableCompat.setTint(logo, getResources().getColor(R.color.primary_color_trial));
            this.logo.setImageDrawable(logo);

            /* Definindo a orientação da imagem */
            if (customization.logoScaleType != null)
                this.logo.setScaleType(customization.logoScaleType);

        } else {
            final Drawable logo = DrawableCompat.wrap(VectorDrawableCompat.create(getResources(), R.drawable.logo_t, getTheme()));
            DrawableCompat.setTint(logo, getResources().getColor(R.color.primary_color_trial));
            this.logo.setImageDrawable(logo);
            if (customization.logoScaleType != null)
                this.logo.setScaleType(customization.logoScaleType);
        }
    }

    /**
     * The authenticator response must receive either onResult or onError before closing, so the
     * AccountManager caller always gets an answer. result is only set after a successful
     * addAccountExplicitly, so every other exit reports ERROR_CODE_CANCELED.
     */
    @Override
    public void finish() {
        /* Cancela o registro caso não haja resultado */
        if (authenticatorResponse != null) {
            /* Define os dados retornados à activity que chamou o registro */
            if (result != null && result.getExtras() != null)
                authenticatorResponse.onResult(result.getExtras());
            else authenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");

            // Cleared so a second finish() call cannot answer the same response twice.
            authenticatorResponse = null;
        }

        /* Define o resultado da atividade */
        setResult(RESULT_OK, result);
        // The result code is RESULT_OK on every exit; callers tell success from cancel by whether
        // the data intent is null.
        super.finish();
    }

    /**
     * Request code 3 is the sign-up screen started from the sign-up button in onCreate.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            /* Lê a conta retornada */
            emailField.setText(((BaseAccount) data.getSerializableExtra("account")).getEmail());
            this.setLoading(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only the logo depends on orientation, so it is the only view refreshed here.
        super.onConfigurationChanged(newConfig);
        /* Checando a nova orientação da tela para atualizar a logo */
        updateLogo();
    }

    /**
     * Esta tarefa realiza a autenticação na API de contas.
     */
    final class LoginTask extends AuthTask<Void> {
        /**
         * Credentials and type are captured from state when the task is constructed; later edits
         * to the fields do not reach a task already created.
         */
        LoginTask() {
            super(Login.this,
                    /* Armazenando tipo de conta selecionada */
                    state.accountType,
                    /* Define email */
                    state.email,
                    /* Define senha */
                    state.password,
                    /* Define conta vinculada*/
                    customization.subAccount);

        }

        /**
         * Runs on the UI thread from onPreExecute, before the request is built, and clears field
         * errors left by a previous attempt.
         */
        @Override
        void onStart() {
            /* Ativa carregamento */
            setLoading(true);

            /* Reseta erros */
            emailField.setError(null);
            passwordField.setError(null);
        }

        @Override
        Void onResult(final String message, final String token, final BaseAccount account, final JSONObject subAccount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message == null || "ERR".equals(message)) {
                        setLoading(false);

                        final Snackbar snack = Snackbar.make(rootView, getString(R.string.unknown_error_title), Snackbar.LENGTH_LONG);
                        snack.setAction(R.string.action_try, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snack.dismiss();
                                // A new LoginTask is created for the retry because an AsyncTask
                                // instance can execute only once.
                                new LoginTask().execute();
                            }
                        }).show();
                        return;
                    }
                    /* Realiza uma ação dependendo da mensagem retornada pela API */
                    if ("E".equals(message)) {
                        // The Android account is named by the display name when it is non-empty,
                        // else by the plain name.
                        final Account acc = new Account(!TextUtils.isEmpty(account.getDisplayName()) ? account.getDisplayName() : account.getName(), "trial.mobile.trial.account");
                        final Bundle accData = new Bundle();
                        // Only UserAccount instances are stored with type "user"; every other
                        // account is stored as "institution".
                        accData.putString("type", account instanceof UserAccount ? "user" : "institution");
                        // The account object is kept as Gson JSON in the account's user data, with
                        // the raw sub-account JSON added only when present.
                        accData.putString("account", new Gson().toJson(account));
                        if (subAccount != null) accData.putString("sub_account", subAccount.toString());
                        // When addAccountExplicitly returns false (the account is already on the
                        // device), no token is stored, no result is set and the form comes back.
                        if (accountManager.addAccountExplicitly(acc, state.password, accData)) {
                            // The token is stored under the "account_type" extra read in onCreate,
                            // used here as the auth token type.
                            accountManager.setAuthToken(acc, accountType, token);
                            // These standard AccountManager keys are what finish() forwards to the
                            // authenticator response.
                            result = new Intent()
                                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, acc.name)
                                    .putExtra(AccountManager.KEY_ACCOUNT_TYPE, acc.type)
                                    .putExtra(AccountManager.KEY_AUTHTOKEN, token);

                            finish();
                        } else setLoading(false);
                    } else setLoading(false);
                    // Runs for every message, "E" included, which matches no case. Each case first
                    // offers the event to the listener; a listener returning true suppresses the
                    // default feedback.
                    switch (message) {
                        case "NA":
                            /* Caso o usuário não tenha ativado a conta */
                            if (listener == null || !listener.onNotActivated())
                            /* Instancia um snackbar para notificar o usuário sobre a conta inativa */
                                Snackbar.make(rootView, getString(R.string.not_activated_message), Snackbar.LENGTH_LONG).setAction(getString(R.string.action_activate), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                }).show();
                            break;
                        case "NE":
                            /* Caso o email não seja encontrado */
                            if (listener == null || !listener.onWrongEmail()) {
                                emailField.setError(getString(R.string.ne_login_message));
                                /* Instancia um snackbar para notificar o usuário sobre o email incorreto */
                                Snackbar.make(rootView, getString(R.string.ne_login_message), Snackbar.LENGTH_LONG).show();
                            }
                            break;
                        case "ERR_PI":
                            /* Caso a senha do usuário esteja incorreta */
                            if (listener == null || !listener.onWrongPassword()) {
                                passwordField.setError(getString(R.string.incorrect_password));
                                /* Instancia um snackbar para notificar o usuário sobre a senha incorreta */
                                Snackbar.make(rootView, getString(R.string.incorrect_password), Snackbar.LENGTH_LONG).show();
                            }
                            break;
                    }
                }
            });
            return null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        /* Inicializa customização */
        try {
            // The customization arrives as a JSON string extra; when the extra is absent, fromJson
            // yields null and the builder default below is used.
            this.customization = new Gson().fromJson(getIntent().getStringExtra("Login_customization"), LoginCustomization.class);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        /* Inicalizando callback de autenticação*/
        this.authenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // Tells the AccountManager caller that the request is still in progress while the user
        // interacts with this screen.
        if (this.authenticatorResponse != null) this.authenticatorResponse.onRequestContinued();
        this.accountManager = AccountManager.get(this);
        // Passed as the auth token type when the token is stored after a successful login.
        this.accountType = getIntent().getStringExtra("account_type");

        /* Inicializando o estado */
        this.state = savedInstanceState != null ? (LoginState) savedInstanceState.getSerializable("account") : new LoginState();
        // The builder defaults allow all three account types and leave the texts null.
        if (customization == null) customization = new LoginCustomization.Builder().build();

        /* Inicializando views */
        rootView = findViewById(android.R.id.content);
        /* Os elementos na parte superior da página*/
        logo = (ImageView) findViewById(R.id.logo);
        smallText = (TextView) findViewById(R.id.small_text);
        accountTypeGroup = (RadioGroup) findViewById(R.id.type_account);
        /* Área de login */
        emailField = (EditText) findViewById(R.id.login_email);
        passwordField = (EditText) findViewById(R.id.login_password);
        loginArea = (LinearLayout) findViewById(R.id.login_area_login);
        /* Botões de ação */
        loginButton = (Button) findViewById(R.id.login);
        forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
        signUpButton = (Button) findViewById(R.id.signup);
        /* Inicializando views de carregamento */
        loading = (TRLLoading) findViewById(R.id.loading);

        /* Atualizando logomarca de acordo com a orientação da tela */
        updateLogo();

        // A custom small text takes precedence; otherwise the sentence is built around
        // institutionName.
        smallText.setText(customization.smallText != null ? customization.smallText : "Use o " + customization.institutionName + " com sua Conta Exemplo");
        // accountTypes must be non-null here. Selection rule: personal is checked whenever
        // allowed; institution or government is checked only when it is the single allowed type.
        // With {"institution", "government"} nothing is checked, so accountType keeps its restored
        // or null value.
        final List<String> allowedAccounts = Arrays.asList(customization.accountTypes);

        /* Ignorando opção de conta pessoal*/
        if (!allowedAccounts.contains("user")) {
            accountTypeGroup.removeView(accountTypeGroup.findViewById(R.id.personal_account));
        } else
            /* Selecionando primeiro modo de autenticação por padrão */
            accountTypeGroup.check(R.id.personal_account);

        /* Ignorando opção de conta da instituição */
        if (!allowedAccounts.contains("institution")) {
            // A length of 1 with this type present means it is the only option.
            accountTypeGroup.removeView(accountTypeGroup.findViewById(R.id.institutional_account));
        } else if (customization.accountTypes.length == 1)
            /* Selecionando primeiro modo de autenticação por padrão */
            accountTypeGroup.check(R.id.institutional_account);

        /* Ignorando opção de conta governamental*/
        if (!allowedAccounts.contains("government")) {
            accountTypeGroup.removeView(accountTypeGroup.findViewById(R.id.governmental_account));
        } else if (customization.accountTypes.length == 1)
            /* Selecionando primeiro modo de autenticação por padrão */
            accountTypeGroup.check(R.id.governmental_account);

        /* Seleciona o modo de autenticação por padrão */
        selectAccountType(accountTypeGroup.getCheckedRadioButtonId());

        /* Adicionando evento de mudança na escolha do modo de autenticação */
        accountTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The listener is attached after the defaults are checked, so the initial choice
                // is applied by the direct call above instead.
                selectAccountType(checkedId);
            }
        });

        /* Restabelecendo os textos editados */
        if (state != null) {
            // On first launch these fields are null; setText(null) shows empty text.
            emailField.setText(state.email);
            passwordField.setText(state.password);
        }

        /* É necessário adicionar o 'watcher' sempre por último para não chamar o 'afterTextChanged' enquanto os textos
         * são definidos */
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        // The fields are copied into state first because LoginTask reads its credentials from
        // state when constructed. The empty checks are repeated here so the field errors are
        // shown.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Atualizando os campos atuais */
                state.email = emailField.getText().toString();
                state.password = passwordField.getText().toString();

                /* Exibindo erro no campo e-mail se necessário */
                emailField.setError(!state.email.equals("") ? null : getString(R.string.insert_email_message));

                /* Exibindo erro no campo senha se necessário*/
                passwordField.setError(!state.password.equals("") ? null : getString(R.string.insert_password_message));

                /* Continua somente se os campos estiverem preenchidos */
                if (state.email.equals("") || state.password.equals("")) return;

                /* Verificando conectividade a rede */
                if (ApiRequest.isNetworkAvailable(Login.this)) new LoginTask().execute();
                else Snackbar.make(findViewById(R.id.coordinator_layout), getString(R.string.no_connection_message), Snackbar.LENGTH_LONG).show();
            }
        });
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Started without a request code; nothing is expected back.
                startActivity(new Intent(Login.this, ForgotPassword.class));
            }
        });
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 3 reaches onActivityResult. The customization is passed as a
                // Serializable extra, unlike the JSON string this activity reads.
                startActivityForResult(new Intent(Login.this, SignUp.class).putExtra(LoginCustomization.class.getName(), Login.this.customization), 3);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        /* Salva os dados atuais */
        state.email = emailField.getText().toString();
        // Typed but unsubmitted text is copied first so it survives recreation; the password is
        // included in the saved bundle.
        state.password = passwordField.getText().toString();

        /* Salvando os dados */
        outState.putSerializable("account", state);
    }

    /**
     * Callback para a atividade que da login
     */
    public interface LoginListener {
        /**
         * Usuário não ativado
         */
        boolean onNotActivated();

        /**
         * E-mail não encontrado
         */
        boolean onWrongEmail();

        /**
         * Senha incorreta
         */
        boolean onWrongPassword();
    }

    /**
     * Serializable so it can be stored in the instance-state bundle under "account".
     */
    protected static final class LoginState implements Serializable {
        String email, password, accountType;
    }

    /**
     * Runs authenticate on a worker thread; subclasses get onStart on the UI thread and onResult
     * on the worker thread, and onResult's return value becomes the task result.
     */
    static abstract class AuthTask<B> extends AsyncTask<Void, Void, B> {
        /**
         * Built in onPreExecute on the UI thread and read in doInBackground; AsyncTask guarantees
         * that order.
         */
        private JSONObject request;
        private Context context;
        private String email, password, accountType, subAccount;

        AuthTask(Context context, String accountType, String email, String password, String subAccount) {
            this.context = context;
            this.accountType = accountType;
            this.email = email;
            this.password = password;
            this.subAccount = subAccount;
        }

        /**
         * Every path ends in exactly one onResult call. A message other than "E" passes only the
         * message; "E" with a known accountType passes the parsed account; no reply passes a null
         * message; an unknown type or any JSONException falls through to "ERR".
         */
        private B authenticate() {
            /* Realiza a requisição à API */
            final Object api = new ApiRequest.Builder(context)
                    .setUrl("https://conta.service.example/action")
                    .setBody(new RequestBody().withJson(request))
                    .build().execute();

            if (api != null) {
                JSONObject response = (JSONObject) api;

                try {
                    /* Recebendo a mensagem na resposta */
                    final String message = response.getString("message");
                    String token;
                    try {
                        // A missing token makes getString throw; it is tolerated and passed on as
                        // null.
                        token = response.getString("token");
                    } catch (NullPointerException | JSONException e) {
                        token = null;
                    }
                    if (!"E".equals(message))
                        return onResult(message, null, null, null);
                    else {
                        // The account shape follows the requested accountType, not anything in the
                        // response.
                        switch (accountType) {
                            case "user":
                                // User accounts need id, name and last_name; if any is missing, a
                                // JSONException ends in "ERR".
                                final BaseAccount userAcc = new UserAccount.Builder()
                                        .withId(response.getInt("id"))
                                        .withName(response.getString("name"))
                                        .withLastName(response.getString("last_name"))
                                        .withEmail(email).account;
                                // isNull is true both for a missing key and for JSON null, so
                                // either gives a null sub-account.
                                return onResult(message, token, userAcc, !response.isNull("sub_account") ? response.getJSONObject("sub_account") : null);
                            case "institution":
                                final BaseAccount instAcc = new AccountData.AccountForm()
                                        .withId(response.getInt("id"))
                                        .withName(response.getString("name"))
                                        .withEmail(email).account;
                                return onResult(message, token, instAcc, !response.isNull("sub_account") ? response.getJSONObject("sub_account") : null);
                            case "government":
                                // Government accounts take the same fields as institutions.
                                final BaseAccount govAcc = new AccountData.AccountForm()
                                        .withId(response.getInt("id"))
                                        .withName(response.getString("name"))
                                        .withEmail(email).account;
                                return onResult(message, token, govAcc, !response.isNull("sub_account") ? response.getJSONObject("sub_account") : null);
                            case "governmental_department":
                                final BaseAccount govDepAcc = new AccountData.AccountForm()
                                        .account;
                                return onResult(message, token, govDepAcc, !response.isNull("sub_account") ? response.getJSONObject("sub_account") : null);
                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return onResult(api == null ? null : "ERR", null, null, null);
        }

        abstract B onResult(String message, String token, BaseAccount account, JSONObject subAccount);

        /**
         * Chamado no {@link #onPreExecute()}
         */
        abstract void onStart();

        @Override
        protected B doInBackground(Void... params) {
            return authenticate();
        }

        @Override
        protected void onPreExecute() {
            // The request is built on the UI thread before doInBackground with keys r, type, email
            // and password.
            super.onPreExecute();
            /* Inicializando evento */
            onStart();
            /* Constuindo a requisição para a API */
            request = new JSONObject();
            try {
                request.put("r", "auth").put("type", accountType);
                request.put("email", email).put("password", password);
                // sub_account is only sent when one was configured.
                if (subAccount != null) request.put("sub_account", subAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
