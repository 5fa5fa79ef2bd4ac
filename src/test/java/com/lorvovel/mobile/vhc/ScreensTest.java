/*
 * Robolectric tests of whole screens against the test backend. One covers the first sign-in path
 * from Main through Login. The other checks that each screen opens from the intent its caller
 * builds, finishes loading and shows content.
 */
package com.lorvovel.mobile.vhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.client.android.CaptureActivity;
import com.lorvovel.mobile.vhc.app.Main;
import com.lorvovel.mobile.vhc.app.PropertyGroups;
import com.lorvovel.mobile.vhc.app.ResultSearch;
import com.lorvovel.mobile.vhc.app.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;
import trial.mobile.trial.TRLLoading;
import trial.mobile.trial.account.CreateInstitutionalAccount;
import trial.mobile.trial.account.CreatePersonalAccount;
import trial.mobile.trial.account.ForgotPassword;
import trial.mobile.trial.account.Login;
import trial.mobile.trial.account.LoginCustomization;
import trial.mobile.trial.account.SignUp;

public class ScreensTest extends AppTestCase {

    @Test
    public void mainWithNoAccountAddsOneThroughLoginAndShowsItsProfile() {
        // setup runs the activity through create, start and resume; with no account yet, Main goes
        // on to Login.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Login login = started(main, Login.class);
        assertEquals("Use o VHC com sua Conta Exemplo", text(login.getWindow().getDecorView(), R.id.small_text));

        type(login, R.id.login_email, SCHOOL);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);

        // After Login finishes, Main fetches the count, which for the signed-in school reaches 3.
        await(() -> text(main.getWindow().getDecorView(), R.id.properties).equals("3"));
        assertEquals("Escola Estadual Exemplo", text(main.getWindow().getDecorView(), R.id.name));
    }

    @Test
    public void everyScreenOpensFromTheIntentItsCallerGives() throws Exception {
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> text(main.getWindow().getDecorView(), R.id.properties).equals("3"));
        // The screen is opened with the in-use status, so the add buttons show.
        PropertyGroups groups = Robolectric.buildActivity(PropertyGroups.class,
                new Intent(app, PropertyGroups.class).putExtra("status", "NORMAL")).setup().get();
        // The backend's data gives two groups, and the first one is used below.
        await(() -> ((ViewGroup) groups.findViewById(R.id.groups)).getChildCount() == 2);
        View furniture = ((ViewGroup) groups.findViewById(R.id.groups)).getChildAt(0);
        // Each click starts a screen for a result without running it, and the intents queue on the
        // shadow.
        furniture.findViewById(R.id.add).performClick();
        ((ViewGroup) furniture.findViewById(R.id.properties)).getChildAt(0).performClick();
        LoginCustomization customization = new LoginCustomization.Builder().withAccountTypes(new String[]{"institution"}).build();

        // Intents built by hand are mixed with the two taken from PropertyGroups. Those two are
        // popped in the order they started: SignProperty from the add button, then ResultSearch
        // from the property row.
        Intent[] intents = {
                new Intent(app, ResultSearch.class).putExtra("unique_id", "ESC_1:1P"),
                shadowOf(groups).getNextStartedActivity(),
                shadowOf(groups).getNextStartedActivity(),
                new Intent(app, PropertyGroups.class).putExtra("status", "DISCONNECTED"),
                new Intent(app, SignUp.class).putExtra(LoginCustomization.class.getName(), customization),
                loginIntent(),
                new Intent(app, CreatePersonalAccount.class),
                new Intent(app, CreateInstitutionalAccount.class),
                new Intent(app, ForgotPassword.class),
                new Intent(app, Settings.class),
                new Intent(app, CaptureActivity.class),
        };
        for (Intent intent : intents) {
            // The screen class is read back from each intent's component, so one loop covers every
            // entry.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(type, intent).setup().get();
            // The test waits until no loading view shows, then requires the content root to have
            // children.
            await(() -> !spinning(screen.getWindow().getDecorView()));
            assertTrue(type.getSimpleName(), ((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
        }
    }

    /** Whether a loading animation still shows: the screen's background work has not ended. */
    private static boolean spinning(View view) {
        // isShown is true only when the view and all its ancestors are visible, so a loader under
        // a hidden parent does not count as spinning.
        if (view instanceof TRLLoading) return view.isShown();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (spinning(((ViewGroup) view).getChildAt(i))) return true;
        return false;
    }
}
