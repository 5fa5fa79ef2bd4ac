package testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.cards.BaseActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import trial.mobile.trial.account.Login;
import trial.mobile.trial.account.LoginCustomization;

/**
 * Runs each test against a fresh backend replacement, with the app's requests pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SystemAccountManager.class)
public abstract class AppTestCase {
    /** The seeded, activated institution of stubs/server/backend/data.json. */
    protected static final String SCHOOL = "escola@exemplo.com.br";
    protected static final String PASSWORD = "senha1234";

    protected BackendServer server;
    protected Application app;
    protected AccountManager accountManager;

    /** What the authenticator response was answered with, if anything. */
    protected Bundle answer;
    protected final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            answer = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
        }
    };

    @Before
    public void startBackend() {
        server = BackendServer.start(0);
        System.setProperty("api.url", server.url());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
        accountManager = AccountManager.get(app);
        BaseActivity reset = new BaseActivity();
        reset.setAccount(null);
        reset.setSubAccount(null);
    }

    @After
    public void stopBackend() {
        System.clearProperty("api.url");
        server.stop();
    }

    /** Runs what the main thread has due until the condition holds, as background work ends. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that from started last, created and resumed. */
    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + " to start, got " + intent,
                intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Types into the field of a TextInputLayout. */
    protected static void typeIn(Activity activity, int layoutId, String text) {
        ((TextInputLayout) activity.findViewById(layoutId)).getEditText().setText(text);
    }

    protected static boolean shows(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The error shown on a field or on a TextInputLayout, or null. */
    protected static String error(Activity activity, int id) {
        View view = activity.findViewById(id);
        CharSequence error = view instanceof TextInputLayout ? ((TextInputLayout) view).getError() : ((EditText) view).getError();
        return error == null ? null : error.toString();
    }

    /** The text of the snackbar that the activity shows last, or null. */
    protected static String snackbar(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return snackbarIn(activity.getWindow().getDecorView());
    }

    private static String snackbarIn(View view) {
        String text = view.getId() == R.id.snackbar_text ? ((TextView) view).getText().toString() : null;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String inner = snackbarIn(((ViewGroup) view).getChildAt(i));
            if (inner != null) text = inner;
        }
        return text;
    }

    /** Hands the result that the finished activity set back to the caller that started it. */
    protected static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.getClass().getSimpleName() + " should finish", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }

    /** Main's Login customization: institution accounts only, the app's name in the small text. */
    protected Intent loginIntent() {
        return new Intent(app, Login.class)
                .putExtra("account_type", "auth_token_type")
                .putExtra("Login_customization", new Gson().toJson(new LoginCustomization.Builder()
                        .withSubAccount("vhc").withAccountTypes(new String[]{"institution"})
                        .withInstitutionName(app.getString(R.string.app)).withCenterLogo().withLogo().build()));
    }

    /** Signs in through Login as the authenticator opens it, and returns the account it added. */
    protected Account signIn(String email, String password) {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        for (Account account : accountManager.getAccountsByType("trial.mobile.trial.account"))
            if (account.name.equals(email)) return account;
        throw new AssertionError("no account " + email);
    }

    /** Sends one request to the backend, as the app's requests reach it, and returns its reply. */
    protected JSONObject ask(JSONObject request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/action").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
