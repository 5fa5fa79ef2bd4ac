/*
 * End-to-end tests of the Login activity against the test backend. Tests that need the
 * authenticator's answer open Login with the shared response, then type credentials and wait in
 * submit. Success adds an account with its user data and token and answers the authenticator.
 * Refusals, a stopped server, a reply without a message, empty fields and no network each leave
 * their messages on screen.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.google.gson.Gson;
import com.lorvovel.mobile.vhc.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;
import testing.AppTestCase;
import trial.mobile.trial.account.model.AccountData;

public class LoginTest extends AppTestCase {
    private Login open() {
        // Wraps the inherited response in an AccountAuthenticatorResponse so that Login's answer
        // reaches the answer Bundle.
        return Robolectric.buildActivity(Login.class, loginIntent()
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, new AccountAuthenticatorResponse(response))).setup().get();
    }

    private static void submit(Login login, String email, String password) {
        type(login, R.id.login_email, email);
        type(login, R.id.login_password, password);
        login.findViewById(R.id.login).performClick();
        // Waits for either outcome: success finishes Login, and a failure hides the loading view
        // again.
        await(() -> login.isFinishing() || login.findViewById(R.id.loading).getVisibility() == View.GONE);
    }

    @Test
    public void rightCredentialsAddTheAccountAndAnswerTheAuthenticator() {
        Login login = open();
        submit(login, SCHOOL, PASSWORD);

        Account account = new Account(SCHOOL, "trial.mobile.trial.account");
        // Exactly one account of the app's type exists, with type institution and JSON account
        // data naming institution 1.
        assertArrayEquals(new Account[]{account}, accountManager.getAccountsByType(account.type));
        assertEquals("institution", accountManager.getUserData(account, "type"));
        AccountData data = new Gson().fromJson(accountManager.getUserData(account, "account"), AccountData.class);
        assertEquals(1, data.getInstitutionId());
        assertEquals("Escola Estadual Exemplo", data.getTitle());
        // sub_account holds only a numeric id in a JSON object.
        assertTrue(accountManager.getUserData(account, "sub_account").matches("\\{\"id\":\\d+\\}"));

        String token = accountManager.peekAuthToken(account, "auth_token_type");
        // The answer carries the same token that the account manager stores.
        assertEquals(token, answer.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(SCHOOL, answer.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(account.type, answer.getString(AccountManager.KEY_ACCOUNT_TYPE));

        // Signing in again while the account already exists leaves Login open on its login area.
        Login again = open();
        submit(again, SCHOOL, PASSWORD);
        assertTrue(shows(again, R.id.login_area_login));
        assertFalse(again.isFinishing());
    }

    @Test
    public void aGovernmentAccountSignsIn() throws Exception {
        // The seed has no government account, so the backend starts from one that does.
        Path data = Files.createTempFile("backend", ".json");
        Files.writeString(data, "{\"registry\": [], \"accounts\": [{\"type\": \"government\", \"email\": \"governo@exemplo.gov.br\","
                + " \"password\": \"senha1234\", \"name\": \"Governo do Estado\", \"activated\": true}]}");
        // The running server is stopped and a new one started on any free port. It reads its seed
        // from the backend.data property only while it starts.
        server.stop();
        System.setProperty("backend.data", data.toString());
        server = BackendServer.start(0);
        System.clearProperty("backend.data");
        // The app's API base URL is pointed at the new server.
        System.setProperty("api.url", server.url());

        Login login = Robolectric.buildActivity(Login.class, new Intent(app, Login.class).putExtra("account_type", "auth_token_type")).setup().get();
        // Chooses the government kind before submitting.
        login.findViewById(R.id.governmental_account).performClick();
        submit(login, "governo@exemplo.gov.br", PASSWORD);
        Account account = new Account("governo@exemplo.gov.br", "trial.mobile.trial.account");
        assertEquals("Governo do Estado", new Gson().fromJson(accountManager.getUserData(account, "account"), AccountData.class).getTitle());
    }

    @Test
    public void refusalsNoReplyAndAReplyWithoutMessageShowTheirMessages() throws Exception {
        Login login = open();
        // An account that isn't activated is refused, with its message in a snackbar.
        submit(login, "prefeitura@exemplo.com.br", PASSWORD);
        assertEquals("Conta não ativada", snackbar(login));

        submit(login, "ninguem@exemplo.com.br", PASSWORD);
        assertEquals("E-mail não encontrado", snackbar(login));
        // An unknown e-mail shows the message both in the snackbar and on the field; a wrong
        // password does the same on the password field.
        assertEquals("E-mail não encontrado", error(login, R.id.login_email));

        submit(login, SCHOOL, "errada123");
        assertEquals("Senha incorreta", snackbar(login));
        assertEquals("Senha incorreta", error(login, R.id.login_password));
        // None of these refusals adds an account or finishes Login.
        assertEquals(0, accountManager.getAccounts().length);
        assertFalse(login.isFinishing());

        server.stop();
        // With the server stopped, the failure shows the generic message with an empty detail and
        // a retry action.
        submit(login, SCHOOL, PASSWORD);
        assertEquals("Erro desconhecido. ", snackbar(login));
        assertEquals("Tentar novamente", text(login.getWindow().getDecorView(), R.id.snackbar_action));

        // A server that answers JSON without a message.
        HttpServer noMessage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        noMessage.createContext("/", exchange -> {
            // The length of 2 matches the two bytes of the empty JSON object written next.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        noMessage.start();
        System.setProperty("api.url", "http://127.0.0.1:" + noMessage.getAddress().getPort());
        // A new Login is opened after the URL change; the reply without a message gives the same
        // generic text.
        Login again = open();
        submit(again, SCHOOL, PASSWORD);
        noMessage.stop(0);
        assertEquals("Erro desconhecido. ", snackbar(again));
    }

    @Test
    public void emptyFieldsAndNoConnectionSendNothing() {
        Login login = open();
        // Empty fields are reported before anything is sent, and loading never shows.
        login.findViewById(R.id.login).performClick();
        assertEquals("Insira o e-mail", error(login, R.id.login_email));
        assertEquals("Insira a senha", error(login, R.id.login_password));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        type(login, R.id.login_email, SCHOOL);
        // With only the e-mail filled in, the login button is disabled.
        assertFalse(login.findViewById(R.id.login).isEnabled());

        // Removing the active network stops the attempt with a no-connection message, and the
        // authenticator gets no answer.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        assertEquals("Sem conexão com a internet", snackbar(login));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertNull(answer);
    }
}
