package com.lorvovel.mobile.vhc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorvovel.mobile.vhc.app.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;
import trial.mobile.trial.account.Login;

public class ScreensTest extends AppTestCase {

    @Test
    public void mainWithNoAccountAddsOneThroughLoginAndShowsItsProfile() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Login login = started(main, Login.class);
        assertEquals("Use o VHC com sua Conta Exemplo", text(login.getWindow().getDecorView(), R.id.small_text));

        type(login, R.id.login_email, SCHOOL);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);

        await(() -> text(main.getWindow().getDecorView(), R.id.properties).equals("3"));
        assertEquals("Escola Estadual Exemplo", text(main.getWindow().getDecorView(), R.id.name));
    }
}
