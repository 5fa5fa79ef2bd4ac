/*
 * Robolectric tests of Main against a test backend. They cover choosing an account at start, the
 * account picker from the menu, the institution's property count, search by unique ID and by
 * scanned code, and ResultSearch across rotation and an absent server. Helpers read Main's name
 * and count, sign up a second institution that has no properties, and find picker rows by title.
 * Tests that replace the server point the api.url property at the new one before Main or
 * ResultSearch sends requests.
 */
package com.lorvovel.mobile.vhc.app;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;
import com.lorvovel.mobile.vhc.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import testing.AppTestCase;
import trial.mobile.trial.account.Login;

public class MainTest extends AppTestCase {
    private static final String ASSOCIATION = "associacao@exemplo.com.br";
    private static final String ASSOCIATION_NAME = "Associação Comunitária São João";

    /**
     * The name and count are joined by one space, so a profile reads as the name followed by " 3".
     */
    private String profile(Activity main) {
        return text(main.getWindow().getDecorView(), R.id.name) + " " + text(main.getWindow().getDecorView(), R.id.properties);
    }

    /** Signs up a second institution on the server, as the institution wizard does. */
    private void signUpAssociation() throws Exception {
        // The name is sent as its UTF-8 bytes read as ISO-8859-1 characters, one char per byte, so
        // a two-byte letter such as ç becomes two chars. The picker rows later still match
        // ASSOCIATION_NAME as written.
        JSONObject reply = ask(new JSONObject().put("r", "sign").put("type", "institution")
                .put("cnpj", "04567890000179").put("name", new String(ASSOCIATION_NAME.getBytes(UTF_8), ISO_8859_1))
                .put("email", ASSOCIATION).put("password", PASSWORD));
        // Any other reply fails the test, since the sign-up was not accepted.
        assertEquals("SWS", reply.getString("message"));
    }

    private void signInAssociation() throws Exception {
        // The sign-up comes first, so the account exists on the server before the device signs in.
        signUpAssociation();
        signIn(ASSOCIATION, PASSWORD);
    }

    /** The rows of the account picker, the "add account" row last. */
    private static ViewGroup pickerRows() {
        // From the first row's title, the lookup climbs two parents to the container of all rows,
        // so it depends on that nesting in the picker layout.
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.title).getParent().getParent();
    }

    private static View row(String title) {
        ViewGroup rows = pickerRows();
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.title).equals(title)) return rows.getChildAt(i);
        // No row with the title fails the test instead of returning null.
        throw new AssertionError("no row " + title);
    }

    private static boolean marked(View row) {
        return row.findViewById(R.id.marker_current).getVisibility() == View.VISIBLE;
    }

    @Test
    public void oneAccountIsTakenAndShowsItsInstitutionAndCount() {
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> profile(main).equals("Escola Estadual Exemplo 3"));
        // With a single account, Main takes it without asking, so no dialog was ever shown.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void cancellingTheFirstSignInLeavesMainEmpty() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Main starts Login by itself because no account exists.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Leaving Login without signing in cancels the flow.
        started(main, Login.class).finish();
        // idleFor(0) runs what is already queued on the main looper, letting Main handle the
        // cancelled result.
        idleFor(0);
        assertFalse(main.isFinishing());
        // Main stays open but shows no content while it has no account.
        assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void severalAccountsForceThePickerUntilOneIsChosen() throws Exception {
        signIn(SCHOOL, PASSWORD);
        signInAssociation();
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With several accounts and none chosen, the picker can't be dismissed.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(picker).isCancelable());
        // The three rows are the two accounts plus the add row.
        assertEquals(3, pickerRows().getChildCount());
        // No account is current yet, so no row is marked.
        assertFalse(marked(row("Escola Estadual Exemplo")) || marked(row(ASSOCIATION_NAME)));
        assertEquals(View.GONE, main.findViewById(R.id.content).getVisibility());

        row(ASSOCIATION_NAME).performClick();
        // The new institution has no properties, so its count reads 0.
        await(() -> profile(main).equals(ASSOCIATION_NAME + " 0"));
        assertFalse(picker.isShowing());
        assertEquals(View.VISIBLE, main.findViewById(R.id.content).getVisibility());
    }

    @Test
    public void aCountReplyOtherThanEShowsNoProperties() throws Exception {
        signInAssociation();
        // A backend started afresh from its seed doesn't know the institution signed up before.
        server.stop();
        server = BackendServer.start(0);
        // The new server may listen at another address, so api.url is updated to it.
        System.setProperty("api.url", server.url());
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Instead of a number, Main shows its no-properties text.
        await(() -> profile(main).equals(ASSOCIATION_NAME + " Nenhum patrimônio cadastrado"));
    }

    @Test
    public void menuPickerMarksTheCurrentAccountAddsOneAndSwitches() throws Exception {
        // The second institution exists only on the server, and it reaches the device through the
        // picker's add row.
        signUpAssociation();
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> profile(main).equals("Escola Estadual Exemplo 3"));

        shadowOf(main).clickMenuItem(R.id.action_select_account);
        Dialog picker = ShadowDialog.getLatestDialog();
        // Opened from the menu, the picker can be dismissed, unlike at start.
        assertTrue(shadowOf(picker).isCancelable());
        assertTrue(marked(row("Escola Estadual Exemplo")));
        // The current account's row is marked and has no click handler, so choosing it again does
        // nothing.
        assertFalse(row("Escola Estadual Exemplo").hasOnClickListeners());
        ViewGroup rows = pickerRows();
        View add = rows.getChildAt(rows.getChildCount() - 1);
        assertEquals("Adicionar conta", text(add, R.id.title));
        add.performClick();
        // Choosing add closes the picker before Login starts.
        assertFalse(picker.isShowing());
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Login login = started(main, Login.class);
        type(login, R.id.login_email, ASSOCIATION);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login).performClick();
        await(() -> profile(main).equals(ASSOCIATION_NAME + " 0"));

        shadowOf(main).clickMenuItem(R.id.action_select_account);
        // After the switch, the mark follows the new current account.
        assertTrue(marked(row(ASSOCIATION_NAME)));
        assertFalse(marked(row("Escola Estadual Exemplo")));
        row("Escola Estadual Exemplo").performClick();
        // Choosing the school row switches back and loads its count again.
        await(() -> profile(main).equals("Escola Estadual Exemplo 3"));
    }

    @Test
    public void searchByUniqueIdChecksTheFormatAndOpensTheDetails() throws Exception {
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> profile(main).equals("Escola Estadual Exemplo 3"));

        TextView matches = search(main, "esc_1:1p");
        // A lowercase ID is rejected: the dialog stays open with the format message, and nothing
        // starts.
        assertEquals("O formato do ID Único não é válido", matches.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // A valid ID clears the message, closes the dialog and starts ResultSearch.
        assertEquals("", search(main, "ESC_1:1P").getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ResultSearch result = started(main, ResultSearch.class);
        await(() -> result.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Mobiliário", PropertyGroupsTest.title(result));
        // The expected date comes from the server's own reply rather than being written into the
        // test.
        String date = ask(new JSONObject().put("r", "gpropy").put("scan_result", "ESC_1:1P")).getString("register_date_time");
        assertEquals(Arrays.asList("Nº do patrimônio: 1", "Descrição: Mesa do professor", "Sala: Sala 12",
                "Estado de conservação: Bom", "ID Único: ESC_1:1P", "Data e hora do cadastro: " + date),
                PropertyGroupsTest.rows(result));
    }

    /** Types an ID into the search dialog of the unique_id tile, and returns the dialog's format message. */
    private static TextView search(Main main, String id) {
        main.findViewById(R.id.unique_id).performClick();
        // The latest dialog is the search dialog that the tile has just opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.unique_id)).getEditText().setText(id);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // This lets the click's queued work run before the message is read.
        idleFor(0);
        return dialog.findViewById(R.id.matches);
    }

    @Test
    public void aScannedCodeOpensItsDetails() {
        signIn(SCHOOL, PASSWORD);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        await(() -> profile(main).equals("Escola Estadual Exemplo 3"));

        main.findViewById(R.id.qr_code).performClick();
        // The request intent is peeked so that it is still at hand for receiveResult below.
        Intent scan = shadowOf(main).peekNextStartedActivity();
        CaptureActivity camera = started(main, CaptureActivity.class);
        // The capture screen takes the code typed into its edit field and confirms it with
        // button1.
        type(camera, android.R.id.edit, "ESC_2:1P");
        camera.findViewById(android.R.id.button1).performClick();
        assertTrue(camera.isFinishing());
        // This delivers the capture screen's result code and intent to Main as the answer to its
        // scan request.
        shadowOf(main).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        ResultSearch result = started(main, ResultSearch.class);
        await(() -> result.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Informática", PropertyGroupsTest.title(result));
        // The rows follow the number with the group's columns, so here index 1 is the first column
        // and index 4 is the unique ID.
        assertEquals("Equipamento: Computador", PropertyGroupsTest.rows(result).get(1));
        assertEquals("ID Único: ESC_2:1P", PropertyGroupsTest.rows(result).get(4));
    }

    @Test
    public void mainKeepsItsCountAfterRotation() {
        signIn(SCHOOL, PASSWORD);
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        await(() -> profile(controller.get()).equals("Escola Estadual Exemplo 3"));
        // The count is checked right after recreate, with no wait for a new load.
        controller.recreate();
        assertEquals("3", text(controller.get().getWindow().getDecorView(), R.id.properties));
    }

    @Test
    public void detailsByUniqueIdSurviveRotation() {
        // ResultSearch is opened straight from a unique ID, with no account signed in.
        ActivityController<ResultSearch> details = Robolectric.buildActivity(ResultSearch.class,
                new Intent(app, ResultSearch.class).putExtra("unique_id", "ESC_1:3P")).setup();
        await(() -> details.get().findViewById(R.id.content).getVisibility() == View.VISIBLE);
        List<String> rows = PropertyGroupsTest.rows(details.get());
        assertEquals("Nº do patrimônio: 3", rows.get(0));
        // No write-off is offered for this property.
        assertFalse(PropertyGroupsTest.canWriteOff(details.get()));

        details.recreate();
        assertEquals("Mobiliário", PropertyGroupsTest.title(details.get()));
        // The rows must come back unchanged after recreate.
        assertEquals(rows, PropertyGroupsTest.rows(details.get()));
        // Written off before the rotation, still written off after it.
        assertFalse(PropertyGroupsTest.canWriteOff(details.get()));
    }

    @Test
    public void aLookupWithNoReplyOffersARetryAfterRotation() {
        // With the server stopped, the lookup gets no reply.
        server.stop();
        ActivityController<ResultSearch> details = Robolectric.buildActivity(ResultSearch.class,
                new Intent(app, ResultSearch.class).putExtra("unique_id", "ESC_1:3P")).setup();
        await(() -> "Erro desconhecido. Tente novamente".equals(snackbar(details.get())));
        // The loading view is hidden once the error shows.
        assertFalse(shows(details.get(), R.id.loading));
        details.recreate();
        // After the rotation, the error Snackbar shows again.
        await(() -> "Erro desconhecido. Tente novamente".equals(snackbar(details.get())));

        // A fresh server starts, and api.url is pointed at it, before the retry.
        server = BackendServer.start(0);
        System.setProperty("api.url", server.url());
        // The Snackbar's action repeats the lookup, which now gets an answer.
        details.get().findViewById(R.id.snackbar_action).performClick();
        await(() -> shows(details.get(), R.id.content));
        assertEquals("Nº do patrimônio: 3", PropertyGroupsTest.rows(details.get()).get(0));
    }
}
