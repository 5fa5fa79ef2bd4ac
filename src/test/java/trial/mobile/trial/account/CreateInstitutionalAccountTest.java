/*
 * End-to-end tests of the institutional sign-up wizard against the test backend. The first test
 * runs from Login through SignUp into the wizard and fills each step. It then hands the result
 * back down the chain until Login signs in with the new account. The second test checks what keeps
 * each step from advancing: a CNPJ that fails its check or has changed since the check, mismatched
 * passwords, and a missing name and login.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Activity;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.lorvovel.mobile.vhc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;
import trial.mobile.trial.account.model.AccountData;

public class CreateInstitutionalAccountTest extends AppTestCase {

    /** Types the CNPJ and waits out the 2 s debounce and the check that follows it. */
    private static void checkCnpj(Activity wizard, String cnpj) {
        typeIn(wizard, R.id.cnpj, cnpj);
        idleFor(2000);
        // Waits until the loading indicator hides, which happens both when the CNPJ is accepted
        // and when it is refused.
        await(() -> !shows(wizard, R.id.cnpj_loading));
    }

    @Test
    public void aNewInstitutionReturnsToLoginAndSignsInWithItsName() {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = started(login, SignUp.class);
        signUp.findViewById(R.id.create_institution_account).performClick();
        CreateInstitutionalAccount wizard = started(signUp, CreateInstitutionalAccount.class);

        // An accepted CNPJ shows the registry details, with the name in child 0 and the legal kind
        // in child 3.
        checkCnpj(wizard, "04.567.890/0001-79");
        ViewGroup details = wizard.findViewById(R.id.cnpj_data);
        assertTrue(shows(wizard, R.id.cnpj_data));
        assertEquals("Associação Comunitária São João", text(details.getChildAt(0), R.id.text));
        assertEquals("Associação Privada", text(details.getChildAt(3), R.id.text));
        wizard.findViewById(R.id.next).performClick();

        typeIn(wizard, R.id.institution_name, "Associação São João");
        typeIn(wizard, R.id.login, "saojoao@exemplo.com.br");
        typeIn(wizard, R.id.password, "segredo123");
        typeIn(wizard, R.id.confirm_password, "segredo123");
        // The first click leaves the login step and the second leaves the step after it. The
        // confirmation shows only later, hence the wait.
        wizard.findViewById(R.id.next).performClick();
        wizard.findViewById(R.id.next).performClick();
        await(() -> shows(wizard, R.id.confirm_layout));
        wizard.findViewById(R.id.next).performClick();

        // The wizard's result goes to SignUp and SignUp's to Login, as onActivityResult would
        // carry them.
        returnResult(wizard, signUp);
        returnResult(signUp, login);
        // Login comes back with the new login already in its e-mail field, so only the password is
        // typed.
        assertEquals("saojoao@exemplo.com.br", text(login.getWindow().getDecorView(), R.id.login_email));
        type(login, R.id.login_password, "segredo123");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        Account account = new Account("saojoao@exemplo.com.br", "trial.mobile.trial.account");
        // The stored account user data is JSON that parses into AccountData, whose name is the
        // display name typed in the wizard.
        AccountData data = new Gson().fromJson(accountManager.getUserData(account, "account"), AccountData.class);
        assertEquals("Associação São João", data.getName());
    }

    @Test
    public void anInvalidOrStaleCnpjStopsTheFirstStepPasswordsMustMatchAndNameAndLoginAreNeeded() {
        CreateInstitutionalAccount wizard = Robolectric.buildActivity(CreateInstitutionalAccount.class).setup().get();
        // A refused CNPJ shows its error, and the next click stays on the first step.
        checkCnpj(wizard, "11.222.333/0001-82");
        assertEquals("CNPJ inválido", error(wizard, R.id.cnpj));
        wizard.findViewById(R.id.next).performClick();
        assertTrue(shows(wizard, R.id.institution_layout));

        checkCnpj(wizard, "11.222.333/0001-81");
        // After a passing check, editing the CNPJ to an incomplete value makes the next click fail
        // on format, so an earlier check doesn't carry over.
        typeIn(wizard, R.id.cnpj, "11.222.333/0001-8");
        wizard.findViewById(R.id.next).performClick();
        assertEquals("CNPJ inválido. Formato: 00.000.000/0000-00", error(wizard, R.id.cnpj));
        assertTrue(shows(wizard, R.id.institution_layout));

        checkCnpj(wizard, "11.222.333/0001-81");
        wizard.findViewById(R.id.next).performClick();
        // Mismatched passwords keep the wizard on the login step.
        typeIn(wizard, R.id.password, "segredo123");
        typeIn(wizard, R.id.confirm_password, "segredo12");
        wizard.findViewById(R.id.next).performClick();
        assertEquals("As senhas não coincidem", error(wizard, R.id.confirm_password));
        assertTrue(shows(wizard, R.id.login_layout));

        typeIn(wizard, R.id.confirm_password, "segredo123");
        // With the passwords matching, the empty name and the empty login both report errors at
        // once, and the step still holds.
        wizard.findViewById(R.id.next).performClick();
        assertEquals("Insira um nome de exibição da instituição", error(wizard, R.id.institution_name));
        assertEquals("Insira um login", error(wizard, R.id.login));
        assertTrue(shows(wizard, R.id.login_layout));
    }
}
