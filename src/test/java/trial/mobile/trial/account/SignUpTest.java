/*
 * Checks through Robolectric that the sign-up screen opened from Login shows only the account
 * types its launching intent allows, and that each shown button starts the matching
 * account-creation activity.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.lorvovel.mobile.vhc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;

public class SignUpTest extends AppTestCase {

    /**
     * Builds Login from the given intent, taps its sign-up button and returns the SignUp activity
     * that the click started, obtained through AppTestCase's started helper.
     */
    private SignUp signUpFrom(Intent loginIntent) {
        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        login.findViewById(R.id.signup).performClick();
        return started(login, SignUp.class);
    }

    @Test
    public void signUpOffersTheAllowedAccountTypesAndOpensTheirWizard() {
        // The default login intent gives no personal-account button; an account_type extra of
        // auth_token_type makes both buttons appear.
        SignUp mainsSignUp = signUpFrom(loginIntent());
        assertNull(mainsSignUp.findViewById(R.id.create_personal_account));
        mainsSignUp.findViewById(R.id.create_institution_account).performClick();
        started(mainsSignUp, CreateInstitutionalAccount.class);

        SignUp signUp = signUpFrom(new Intent(app, Login.class).putExtra("account_type", "auth_token_type"));
        assertNotNull(signUp.findViewById(R.id.create_institution_account));
        signUp.findViewById(R.id.create_personal_account).performClick();
        started(signUp, CreatePersonalAccount.class);
    }
}
