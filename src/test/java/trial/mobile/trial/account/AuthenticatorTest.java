/*
 * Tests of the account authenticator reached by binding TRIALAuthService and calling its
 * IAccountAuthenticator interface. The calls pass the inherited response, and the tests read what
 * the authenticator answered from the inherited answer Bundle. One test covers addAccount
 * answering with a Login Intent. The other covers getAuthToken answering a stored token, or Login
 * once that token is invalidated.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;

public class AuthenticatorTest extends AppTestCase {
    /** The authenticator as the system reaches it: through the bound service. */
    private IAccountAuthenticator authenticator() {
        // Each call creates and binds a fresh service instance.
        return IAccountAuthenticator.Stub.asInterface(Robolectric.setupService(TRIALAuthService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    private Intent loginAnswered() {
        // Checks that the answer is an Intent for Login that carries the authenticator response
        // and the auth token type under account_type, then returns it.
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertNotNull(intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        assertEquals("auth_token_type", intent.getStringExtra("account_type"));
        return intent;
    }

    @Test
    public void addAccountAnswersLoginWithTheResponseAndTheCallersCustomization() throws Exception {
        Bundle options = new Bundle();
        options.putString("Login_customization", loginIntent().getStringExtra("Login_customization"));
        // The customization string from the test's login Intent is handed in through options. It
        // must come back as an extra on the Login Intent.
        authenticator().addAccount(response, "trial.mobile.trial.account", "auth_token_type", null, options);

        Intent intent = loginAnswered();
        assertEquals(options.getString("Login_customization"), intent.getStringExtra("Login_customization"));
    }

    @Test
    public void getAuthTokenAnswersTheTokenLoginStoredElseLogin() throws Exception {
        // Signing in stores a token for the auth token type. getAuthToken then answers that token
        // along with the account's name and type.
        Account account = signIn(SCHOOL, PASSWORD);
        String token = accountManager.peekAuthToken(account, "auth_token_type");
        assertNotNull(token);

        authenticator().getAuthToken(response, account, "auth_token_type", null);
        assertEquals(token, answer.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(SCHOOL, answer.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals("trial.mobile.trial.account", answer.getString(AccountManager.KEY_ACCOUNT_TYPE));

        // Once the token is invalidated the authenticator has none to give, so it answers with the
        // Login Intent instead.
        accountManager.invalidateAuthToken(account.type, token);
        authenticator().getAuthToken(response, account, "auth_token_type", null);
        loginAnswered();
    }
}
