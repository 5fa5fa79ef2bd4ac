/*
 * End-to-end tests of the personal sign-up wizard. The first test fills the profile, login and
 * optional steps and survives a save and restore through a Parcel midway. It then finishes and
 * signs in from Login with the new account. The second test walks the rules of each step,
 * including an e-mail check answered after the field has changed, and leaving through back with a
 * confirmation dialog. Both tests rely on the base case's looper idling and await helpers and on
 * the test backend.
 */
package trial.mobile.trial.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;
import com.google.gson.Gson;
import com.lorvovel.mobile.vhc.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import testing.AppTestCase;
import trial.mobile.trial.account.model.UserAccount;

public class CreatePersonalAccountTest extends AppTestCase {

    /** Fills the profile step, the birthday through the picker, and returns the picker. */
    private static CalendarDatePickerDialogFragment fillProfile(CreatePersonalAccount wizard) {
        typeIn(wizard, R.id.first_name, "João");
        typeIn(wizard, R.id.last_name, "Silva");
        wizard.findViewById(R.id.define_birthday).performClick();
        // Running posted work lets the picker fragment be added before it is looked up by its tag.
        idleFor(0);
        CalendarDatePickerDialogFragment picker = (CalendarDatePickerDialogFragment)
                wizard.getSupportFragmentManager().findFragmentByTag("date_picker");
        // The date is set through the picker's own selection callback and confirmed with its done
        // button, as a user would.
        picker.onDayOfMonthSelected(2000, Calendar.MAY, 20);
        picker.getDialog().findViewById(R.id.done_button).performClick();
        wizard.findViewById(R.id.sex_male_radio_button).performClick();
        wizard.findViewById(R.id.next).performClick();
        return picker;
    }

    /** Waits out the 2 s debounce after typing the e-mail and the check that follows it. */
    private static void awaitEmailCheck(CreatePersonalAccount wizard) {
        idleFor(2000);
        EditText field = ((TextInputLayout) wizard.findViewById(R.id.email)).getEditText();
        // The e-mail field's end drawable shows the checking icon while a check runs. Drawables
        // are compared by constant state because each getDrawable call returns a new Drawable
        // object.
        Object checking = wizard.getDrawable(R.drawable.checking).getConstantState();
        await(() -> field.getCompoundDrawables()[2].getConstantState() != checking);
    }

    @Test
    public void aNewPersonalAccountReturnsToLoginAndSignsIn() {
        // The Login Intent carries only the account type, without an authenticator response.
        Login login = Robolectric.buildActivity(Login.class,
                new Intent(app, Login.class).putExtra("account_type", "auth_token_type")).setup().get();
        login.findViewById(R.id.signup).performClick();
        SignUp signUp = started(login, SignUp.class);
        signUp.findViewById(R.id.create_personal_account).performClick();
        CreatePersonalAccount wizard = started(signUp, CreatePersonalAccount.class);

        fillProfile(wizard);
        typeIn(wizard, R.id.email, "joao@exemplo.com.br");
        awaitEmailCheck(wizard);
        typeIn(wizard, R.id.password, "segredo123");
        typeIn(wizard, R.id.confirm_password, "segredo123");
        // With the e-mail check passed and the passwords matching, this click reaches the optional
        // step.
        wizard.findViewById(R.id.next).performClick();
        typeIn(wizard, R.id.postal_code, "01001000");
        // Rebuilt from its state after a trip through a parcel, as when Android ended the app.
        Bundle saved = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(wizard, saved);
        Parcel parcel = Parcel.obtain();
        // Writing the Bundle to a Parcel and reading it back makes the restored wizard depend only
        // on state that survives parceling.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The rebuilt wizard reopens on the optional step with the postal code kept. The test then
        // goes on with the original wizard.
        CreatePersonalAccount rebuilt = Robolectric.buildActivity(CreatePersonalAccount.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        assertTrue(shows(rebuilt, R.id.optional_layout));
        assertEquals("01001000", ((TextInputLayout) rebuilt.findViewById(R.id.postal_code)).getEditText().getText().toString());
        ((Spinner) wizard.findViewById(R.id.how_know_us)).setSelection(1);
        // On the last step the next button reads Criar.
        assertEquals("Criar", text(wizard.getWindow().getDecorView(), R.id.next));
        wizard.findViewById(R.id.next).performClick();
        await(() -> shows(wizard, R.id.confirm_layout));
        wizard.findViewById(R.id.next).performClick();

        returnResult(wizard, signUp);
        returnResult(signUp, login);
        // Login is back on its login area, with loading hidden and the new e-mail filled in.
        assertTrue(shows(login, R.id.login_area_login));
        assertEquals(View.GONE, login.findViewById(R.id.loading).getVisibility());
        assertEquals("joao@exemplo.com.br", text(login.getWindow().getDecorView(), R.id.login_email));
        type(login, R.id.login_password, "segredo123");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        Account account = new Account("joao@exemplo.com.br", "trial.mobile.trial.account");
        // The account is stored with type user, and its account data parses as a UserAccount.
        assertEquals("user", accountManager.getUserData(account, "type"));
        UserAccount user = new Gson().fromJson(accountManager.getUserData(account, "account"), UserAccount.class);
        assertEquals("João", user.getName());
    }

    @Test
    public void theStepsHoldTheirRulesAndBackAsksBeforeLeaving() throws Exception {
        CreatePersonalAccount wizard = Robolectric.buildActivity(CreatePersonalAccount.class).setup().get();
        // Next on an empty profile reports the missing first name.
        wizard.findViewById(R.id.next).performClick();
        assertEquals("Insira o seu primeiro nome", error(wizard, R.id.first_name));
        CalendarDatePickerDialogFragment picker = fillProfile(wizard);
        // The latest birthday the picker allows is today minus 13 years.
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -13);
        assertEquals(0, new MonthAdapter.CalendarDay(latest).compareTo(picker.getMaxDate()));
        // The date picked as 2000, Calendar.MAY, 20 is shown as 20/05/2000.
        assertEquals("20/05/2000", text(wizard.getWindow().getDecorView(), R.id.birthday));

        typeIn(wizard, R.id.email, "livre@exemplo.com.br");
        awaitEmailCheck(wizard);
        typeIn(wizard, R.id.password, "curta");
        // A five-character password fails the minimum of eight.
        wizard.findViewById(R.id.next).performClick();
        assertEquals("Insira uma senha com no mínimo 8 dígitos", error(wizard, R.id.password));
        typeIn(wizard, R.id.password, "segredo123");
        typeIn(wizard, R.id.confirm_password, "segredo124");
        wizard.findViewById(R.id.next).performClick();
        assertEquals("As senhas não coincidem", error(wizard, R.id.confirm_password));

        typeIn(wizard, R.id.confirm_password, "segredo123");
        // Changing the e-mail starts a new check, so the immediate next click stays on the login
        // step.
        typeIn(wizard, R.id.email, "outro@exemplo.com.br");
        wizard.findViewById(R.id.next).performClick();
        assertTrue(shows(wizard, R.id.login_layout));
        // The reply for outro@ comes after maria@ was typed.
        idleFor(2000);
        typeIn(wizard, R.id.email, "maria@exemplo.com.br");
        // An empty task queued on AsyncTask.SERIAL_EXECUTOR runs only after the tasks queued
        // before it. Waiting on it, for at most 15 s, therefore waits for those earlier tasks, and
        // idleFor(0) then runs what they posted back to the main thread.
        FutureTask<Void> replied = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(replied);
        replied.get(15, TimeUnit.SECONDS);
        idleFor(0);
        // The reply belonged to outro@, not to maria@ now in the field, so the step still doesn't
        // advance.
        wizard.findViewById(R.id.next).performClick();
        assertTrue(shows(wizard, R.id.login_layout));
        awaitEmailCheck(wizard);
        // The check for maria@ refuses the address, and next stays blocked.
        assertEquals("Email indisponível", error(wizard, R.id.email));
        wizard.findViewById(R.id.next).performClick();
        assertTrue(shows(wizard, R.id.login_layout));

        // Back first asks for confirmation. Only the positive button finishes the wizard, with
        // RESULT_CANCELED.
        wizard.onBackPressed();
        assertFalse(wizard.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(wizard::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard).getResultCode());
    }
}
