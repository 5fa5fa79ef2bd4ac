/*
 * Robolectric tests for Settings, which wires its toolbar and shows a snackbar from its floating
 * button, and for TokenRunnable, which runs on a thread of its own after sign-in and leaves
 * Firebase a non-empty instance token that stays the same.
 */
package com.lorvovel.mobile.vhc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v7.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.ResourceIds;

import org.junit.Test;
import org.robolectric.Robolectric;

import testing.AppTestCase;

public class SettingsTest extends AppTestCase {

    @Test
    public void settingsShowsItsToolbarAndTheButtonsSnackbar() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Toolbar toolbar = settings.findViewById(ResourceIds.IdResources.toolbar);
        // The ids from ResourceIds must resolve to the same views as R.id, which assertSame
        // checks.
        assertSame(toolbar, settings.findViewById(R.id.toolbar));
        assertEquals(settings.getTitle(), toolbar.getTitle());
        assertEquals(settings.getTitle(), settings.getSupportActionBar().getTitle());

        settings.findViewById(ResourceIds.IdResources.fab).performClick();
        // The clock moves 500 ms so the snackbar is shown before its text is read.
        idleFor(500);
        assertEquals("Replace with your own action", text(settings.getWindow().getDecorView(), R.id.snackbar_text));
    }

    @Test
    public void tokenRunnableGetsAStableInstanceTokenOnItsThread() throws Exception {
        // Main starts it on its own thread once fetchAuthToken has taken the account.
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> text(main.getWindow().getDecorView(), R.id.properties).equals("3"));

        // An assertion failing inside the thread would not fail the test, so the handler keeps any
        // uncaught throwable and the test checks it after join.
        Throwable[] failure = new Throwable[1];
        Thread thread = new Thread(TokenRunnable.INSTANCE);
        thread.setUncaughtExceptionHandler((t, e) -> failure[0] = e);
        thread.start();
        thread.join();
        assertNull(failure[0]);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertFalse(token.isEmpty());
        assertEquals(token, FirebaseInstanceId.getInstance().getToken());
    }
}
