/*
 * End-to-end tests of password recovery opened from Login, against the test backend. The steps run
 * from e-mail through the verification code and the new password to a concluding screen. One test
 * checks that the new password then signs in. The other checks the errors for empty fields, an
 * unknown e-mail, a wrong code, and an unconfirmed or mismatched password.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvovel.mobile.vhc.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;

public class ForgotPasswordTest extends AppTestCase {

    /**
     * Clicks next and waits until the given step shows, since moving on can depend on the
     * backend's reply.
     */
    private static void next(ForgotPassword forgot, int nextStep) {
        forgot.findViewById(R.id.next).performClick();
        await(() -> shows(forgot, nextStep));
    }

    private ForgotPassword open() {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        login.findViewById(R.id.forgot_password).performClick();
        return started(login, ForgotPassword.class);
    }

    private void sendCode(ForgotPassword forgot) {
        // Picks the institutional kind and sends the code to SCHOOL, ending on the code step.
        forgot.findViewById(R.id.institutional_account).performClick();
        type(forgot, R.id.email, SCHOOL);
        next(forgot, R.id.confirm_token);
    }

    @Test
    public void theVerifiedCodeLetsANewPasswordReplaceTheOld() {
        ForgotPassword forgot = open();
        sendCode(forgot);
        // The test backend gives out the code it issued for that institution e-mail.
        type(forgot, R.id.token, server.verificationCode("institution", SCHOOL));
        next(forgot, R.id.change_password);
        type(forgot, R.id.new_password, "novaSenha99");
        type(forgot, R.id.confirm_new_password, "novaSenha99");
        next(forgot, R.id.concluded);
        forgot.findViewById(R.id.next).performClick();
        assertTrue(forgot.isFinishing());

        // The old password is replaced: signing in with the new one returns the account.
        assertEquals(SCHOOL, signIn(SCHOOL, "novaSenha99").name);
    }

    @Test
    public void emptyFieldsAnUnknownEmailAWrongCodeAndAMismatchShowTheirErrors() {
        ForgotPassword forgot = open();
        forgot.findViewById(R.id.next).performClick();
        assertEquals("Insira o email", error(forgot, R.id.email));
        forgot.findViewById(R.id.institutional_account).performClick();
        // An unknown e-mail yields the generic snackbar, and the screen stays usable, so the code
        // can still be sent afterwards.
        type(forgot, R.id.email, "ninguem@exemplo.com.br");
        forgot.findViewById(R.id.next).performClick();
        await(() -> snackbar(forgot) != null);
        assertEquals("Erro desconhecido. Tente novamente", snackbar(forgot));
        sendCode(forgot);

        forgot.findViewById(R.id.next).performClick();
        assertEquals("Insira o Código de Verificação", error(forgot, R.id.token));
        // A wrong code is refused, and the code step stays shown.
        type(forgot, R.id.token, "000000");
        forgot.findViewById(R.id.next).performClick();
        await(() -> "Código inválido".equals(snackbar(forgot)));
        assertTrue(shows(forgot, R.id.confirm_token));

        type(forgot, R.id.token, server.verificationCode("institution", SCHOOL));
        next(forgot, R.id.change_password);
        type(forgot, R.id.new_password, "novaSenha99");
        // A missing confirmation and then a mismatched one each report on the confirmation field
        // without leaving the step.
        forgot.findViewById(R.id.next).performClick();
        assertEquals("Confirme a senha", error(forgot, R.id.confirm_new_password));
        type(forgot, R.id.confirm_new_password, "novaSenha98");
        forgot.findViewById(R.id.next).performClick();
        assertEquals("A senha não coincide", error(forgot, R.id.confirm_new_password));
        assertTrue(shows(forgot, R.id.change_password));
    }
}
