/*
 * Robolectric tests that drive Main, PropertyGroups, ResultSearch and SignProperty against the
 * backend that AppTestCase starts for each test, and check both the screens and what the server
 * then holds. Each test starts from Main signed in with three properties counted, opens a list
 * from one of Main's tiles, and goes on to details or registration from there. Activity results
 * are handed back by hand with receiveResult, and the test then waits for the receiving screen to
 * reload. Server state is read with the gpropy request through ask, independent of the screens.
 */
package com.lorvovel.mobile.vhc.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lorvovel.mobile.vhc.R;
import com.lorvovel.mobile.vhc.cards.Property;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import testing.AppTestCase;

public class PropertyGroupsTest extends AppTestCase {
    /**
     * Built in openMain for every test; count, openList and back all work on it, so a test returns
     * to this same instance.
     */
    private Main main;

    @Before
    public void openMain() {
        // The sign-in comes before Main is built, so the account already exists when Main sets up.
        signIn(SCHOOL, PASSWORD);
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Main loads its count in the background; the seeded data gives three in-use properties,
        // the baseline the tests compare against.
        await(() -> count().equals("3"));
    }

    /**
     * Reads Main's properties count from its whole window, so it picks up the value that back()
     * delivers.
     */
    private String count() {
        return text(main.getWindow().getDecorView(), R.id.properties);
    }

    /** Opens the list from its tile on Main, and waits for it to load. */
    private PropertyGroups openList(int tile) {
        main.findViewById(tile).performClick();
        PropertyGroups list = started(main, PropertyGroups.class);
        // The list loads after it starts, so content turning visible is the sign that its groups
        // are filled.
        await(() -> list.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Returns from the list to Main with the list's result, as the up button does. */
    private void back(PropertyGroups list) {
        // The assertion checks that the up button really finishes the list before its result code
        // and intent are read and handed to Main.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, PropertyGroups.class), shadowOf(list).getResultCode(),
                shadowOf(list).getResultIntent());
    }

    /** Each group with the numbers and unique ids of its listed properties. */
    static String listed(Activity list) {
        // Groups are joined by " | " and each property adds its title and unique id, e.g.
        // "Mobiliário: Nº 1 ESC_1:1P | Informática: Nº 1 ESC_2:1P"; a group with no rows ends at
        // its colon.
        StringBuilder shown = new StringBuilder();
        ViewGroup groups = list.findViewById(R.id.groups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ViewGroup properties = groups.getChildAt(i).findViewById(R.id.properties);
            shown.append(i == 0 ? "" : " | ").append(text(groups.getChildAt(i), R.id.name)).append(":");
            for (int j = 0; j < properties.getChildCount(); j++)
                shown.append(" ").append(text(properties.getChildAt(j), R.id.title))
                        .append(" ").append(text(properties.getChildAt(j), R.id.text));
        }
        return shown.toString();
    }

    /** The label and value of each detail row of ResultSearch. */
    static List<String> rows(Activity result) {
        // Each entry reads "label: value"; a seeded property has six such rows.
        List<String> rows = new ArrayList<>();
        ViewGroup infos = result.findViewById(R.id.property_infos);
        for (int i = 0; i < infos.getChildCount(); i++)
            rows.add(text(infos.getChildAt(i), R.id.column) + ": " + text(infos.getChildAt(i), R.id.value));
        return rows;
    }

    static String title(Activity result) {
        // String.valueOf makes a missing title read "null" instead of throwing.
        return String.valueOf(((CollapsingToolbarLayout) result.findViewById(R.id.collapsing_toolbar_layout)).getTitle());
    }

    /**
     * Searches every group and returns the first row whose text equals the id; an unlisted id
     * fails the test with an AssertionError.
     */
    private View propertyRow(PropertyGroups list, String uniqueId) {
        ViewGroup groups = list.findViewById(R.id.groups);
        for (int i = 0; i < groups.getChildCount(); i++) {
            ViewGroup properties = groups.getChildAt(i).findViewById(R.id.properties);
            for (int j = 0; j < properties.getChildCount(); j++)
                if (text(properties.getChildAt(j), R.id.text).equals(uniqueId)) return properties.getChildAt(j);
        }
        throw new AssertionError("not listed: " + uniqueId);
    }

    /** Opens a listed property's details from the list, as a tap does. */
    private ActivityController<ResultSearch> openDetails(PropertyGroups list, String uniqueId) {
        propertyRow(list, uniqueId).performClick();
        // The controller is returned, not the activity, so a caller can recreate it as a rotation
        // does.
        return Robolectric.buildActivity(ResultSearch.class, shadowOf(list).getNextStartedActivity()).setup();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main thread at the current time lets the work the positive button queues
        // take place.
        idleFor(0);
    }

    private static EditText field(SignProperty sign, int index) {
        // The children follow the group's columns, so in the seeded data index 0 holds the
        // description and index 2 the condition.
        return ((TextInputLayout) ((ViewGroup) sign.findViewById(R.id.fields)).getChildAt(index)).getEditText();
    }

    private static EditText input(Activity activity, int layout) {
        return ((TextInputLayout) activity.findViewById(layout)).getEditText();
    }

    static boolean canWriteOff(Activity result) {
        // Idling first lets a pending menu refresh apply before the write-off item's visibility is
        // read.
        idleFor(0);
        return ((Toolbar) result.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_clear).isVisible();
    }

    private static String error(View layout) {
        // String.valueOf makes a cleared error read "null", which the registration test asserts.
        return String.valueOf(((TextInputLayout) layout).getError());
    }

    /** Lets the main thread's clock run, as the snackbars before finish() need, until the activity finishes. */
    private static void awaitFinish(Activity activity) {
        await(() -> {
            // Each pass moves the clock 200 ms, so delayed work such as the snackbar before
            // finish() can come due; await still gives up after 15 seconds.
            idleFor(200);
            return activity.isFinishing();
        });
    }

    private JSONObject property(String uniqueId) throws Exception {
        // The reply carries the message, status and values_columns fields that the tests read.
        return ask(new JSONObject().put("r", "gpropy").put("scan_result", uniqueId));
    }

    /** The field values that the server keeps for a property. */
    private List<String> values(String uniqueId) throws Exception {
        JSONArray values = property(uniqueId).getJSONArray("values_columns");
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) texts.add(values.getJSONObject(i).getString("value"));
        return texts;
    }

    private SignProperty openSign(PropertyGroups list) {
        ((ViewGroup) list.findViewById(R.id.groups)).getChildAt(0).findViewById(R.id.add).performClick();
        return started(list, SignProperty.class);
    }

    @Test
    public void listsInUseAndWrittenOffPropertiesAndReturnsTheCount() throws Exception {
        // The pg tile opens the in-use list, the clear tile the written-off one.
        PropertyGroups inUse = openList(R.id.pg);
        assertEquals("Mobiliário: Nº 1 ESC_1:1P Nº 2 ESC_1:2P | Informática: Nº 1 ESC_2:1P", listed(inUse));
        ResultSearch result = openDetails(inUse, "ESC_1:2P").get();
        assertEquals("Mobiliário", title(result));
        List<String> rows = rows(result);
        assertEquals(Arrays.asList("Nº do patrimônio: 2", "Descrição: Cadeira giratória", "Sala: Secretaria",
                "Estado de conservação: Regular", "ID Único: ESC_1:2P", "Data e hora do cadastro: 10/03/2026, 14:05:09"), rows);
        // Finishing the details without a result leaves the open list as it is.
        result.finish();

        // Meanwhile another device writes the computer off: the count that comes home is the list's.
        ask(new JSONObject().put("r", "upstdc").put("id", 4));
        back(inUse);
        assertEquals("3", count());
        // This list loads after the write-off, so the count it brings home is 2; its add button is
        // hidden.
        PropertyGroups writtenOff = openList(R.id.clear);
        assertEquals("Mobiliário: Nº 3 ESC_1:3P | Informática: Nº 1 ESC_2:1P", listed(writtenOff));
        assertEquals(View.GONE, writtenOff.findViewById(R.id.add).getVisibility());
        back(writtenOff);
        assertEquals("2", count());
    }

    @Test
    public void registersPropertiesWithAscendingNumbers() throws Exception {
        PropertyGroups list = openList(R.id.pg);
        SignProperty sign = openSign(list);
        assertEquals("Estado de conservação",
                ((TextInputLayout) ((ViewGroup) sign.findViewById(R.id.fields)).getChildAt(2)).getHint());
        // An amount of 2 starting at id 7 registers numbers 7 and 8, so the second created
        // property is Nº 8.
        input(sign, R.id.amount).setText("2");
        input(sign, R.id.property_id).setText("7");
        field(sign, 0).setText("Carteira de madeira maciça");
        field(sign, 1).setText("Sala 3");
        field(sign, 2).setText("Ótima");
        shadowOf(sign).clickMenuItem(R.id.action_create);
        awaitFinish(sign);
        // One Property comes back per unit of the amount.
        Property[] created = (Property[]) shadowOf(sign).getResultIntent().getSerializableExtra("property");
        assertEquals(8, created[1].number);

        // The list reloads on this result, so the test waits for its content before reading it.
        shadowOf(list).receiveResult(new Intent(list, SignProperty.class), shadowOf(sign).getResultCode(),
                shadowOf(sign).getResultIntent());
        await(() -> list.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Mobiliário: Nº 1 ESC_1:1P Nº 2 ESC_1:2P Nº 7 ESC_1:7P Nº 8 ESC_1:8P | Informática: Nº 1 ESC_2:1P",
                listed(list));
        // The server keeps the values in field order.
        assertEquals(Arrays.asList("Carteira de madeira maciça", "Sala 3", "Ótima"), values("ESC_1:8P"));
        back(list);
        // Three seeded plus two registered gives 5.
        assertEquals("5", count());
    }

    @Test
    public void registeringChecksEveryInputAndNumbersOnWithoutAnId() throws Exception {
        PropertyGroups list = openList(R.id.pg);
        SignProperty sign = openSign(list);
        field(sign, 0).setText("Estante");
        shadowOf(sign).clickMenuItem(R.id.action_create);
        // One tap marks every empty required input at once, while the filled description shows no
        // error.
        assertEquals("Insira", error(sign.findViewById(R.id.amount)));
        assertEquals("Insira", error(sign.findViewById(R.id.property_id)));
        assertEquals("Insira", error(((ViewGroup) sign.findViewById(R.id.fields)).getChildAt(1)));
        assertNull(((TextInputLayout) ((ViewGroup) sign.findViewById(R.id.fields)).getChildAt(0)).getError());

        // The amount is checked as it is typed: 0 shows the error and 1 clears it.
        input(sign, R.id.amount).setText("0");
        assertEquals("A quantidade deve ser maior que zero", error(sign.findViewById(R.id.amount)));
        input(sign, R.id.amount).setText("1");
        assertEquals("null", error(sign.findViewById(R.id.amount)));
        // After havent_id, only the empty third field holds the form back, no request is sent,
        // loading stays hidden, and ESC_1:4P gets the same NE message that a deleted property
        // gets.
        sign.findViewById(R.id.havent_id).performClick();
        field(sign, 1).setText("Biblioteca");
        shadowOf(sign).clickMenuItem(R.id.action_create);
        assertEquals("Insira", error(((ViewGroup) sign.findViewById(R.id.fields)).getChildAt(2)));
        assertEquals(View.GONE, sign.findViewById(R.id.loading).getVisibility());
        assertEquals("NE", property("ESC_1:4P").getString("message"));

        field(sign, 2).setText("Boa");
        shadowOf(sign).clickMenuItem(R.id.action_create);
        // A second tap while the first request is under way registers nothing more.
        shadowOf(sign).clickMenuItem(R.id.action_create);
        awaitFinish(sign);
        // The server numbers on after the group's highest number, written-off Nº 3 included.
        assertEquals("NORMAL", property("ESC_1:4P").getString("status"));
        assertEquals("NE", property("ESC_1:5P").getString("message"));
    }

    @Test
    public void editsAFieldValue() throws Exception {
        ResultSearch result = openDetails(openList(R.id.pg), "ESC_1:1P").get();
        ((ViewGroup) result.findViewById(R.id.property_infos)).getChildAt(1).findViewById(R.id.value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Mesa do professor", ((EditText) dialog.findViewById(R.id.edit)).getText().toString());
        ((EditText) dialog.findViewById(R.id.edit)).setText("Mesa da direção, ótima");
        confirm();
        // The row updates only after the server replies, so the test waits for it.
        await(() -> rows(result).get(1).equals("Descrição: Mesa da direção, ótima"));
        // Only the description changes; the room and the condition keep their values.
        assertEquals(Arrays.asList("Mesa da direção, ótima", "Sala 12", "Bom"), values("ESC_1:1P"));
    }

    @Test
    public void deletesAProperty() throws Exception {
        PropertyGroups list = openList(R.id.pg);
        ResultSearch result = openDetails(list, "ESC_1:2P").get();
        shadowOf(result).clickMenuItem(R.id.action_delete);
        // With the server stopped, the delete fails, the error snackbar shows, and the details
        // stay on screen.
        server.stop();
        confirm();
        await(() -> "Erro desconhecido. Tente novamente".equals(snackbar(result)));
        assertTrue(shows(result, R.id.content));
        // Reassigning server makes stopBackend stop this new one, and api.url is pointed at it
        // before the snackbar's retry runs.
        server = BackendServer.start(0);
        System.setProperty("api.url", server.url());
        result.findViewById(R.id.snackbar_action).performClick();
        awaitFinish(result);
        assertEquals("NE", property("ESC_1:2P").getString("message"));

        shadowOf(list).receiveResult(new Intent(list, ResultSearch.class), shadowOf(result).getResultCode(),
                shadowOf(result).getResultIntent());
        await(() -> list.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Mobiliário: Nº 1 ESC_1:1P | Informática: Nº 1 ESC_2:1P", listed(list));
    }

    @Test
    public void writesAPropertyOff() throws Exception {
        PropertyGroups list = openList(R.id.pg);
        ResultSearch result = openDetails(list, "ESC_1:2P").get();
        // The write-off action is offered for an in-use property and hidden once the status turns
        // DISCONNECTED.
        assertTrue(canWriteOff(result));
        shadowOf(result).clickMenuItem(R.id.action_clear);
        confirm();
        await(() -> result.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertFalse(canWriteOff(result));
        assertEquals("DISCONNECTED", property("ESC_1:2P").getString("status"));

        // Up from the details sets the result that makes the list reload without ESC_1:2P.
        shadowOf(result).clickMenuItem(android.R.id.home);
        shadowOf(list).receiveResult(new Intent(list, ResultSearch.class), shadowOf(result).getResultCode(),
                shadowOf(result).getResultIntent());
        await(() -> list.findViewById(R.id.content).getVisibility() == View.VISIBLE);
        assertEquals("Mobiliário: Nº 1 ESC_1:1P | Informática: Nº 1 ESC_2:1P", listed(list));
        back(list);
        assertEquals("2", count());
        PropertyGroups writtenOff = openList(R.id.clear);
        // Informática ends at its colon because its computer is not written off in this test.
        assertEquals("Mobiliário: Nº 2 ESC_1:2P Nº 3 ESC_1:3P | Informática:", listed(writtenOff));
        assertFalse(canWriteOff(openDetails(writtenOff, "ESC_1:2P").get()));
    }

    @Test
    public void detailsFromTheListShowOnceAfterRotation() {
        // The controller is kept so recreate can rebuild the same details as a rotation would.
        ActivityController<ResultSearch> details = openDetails(openList(R.id.pg), "ESC_1:1P");
        List<String> rows = rows(details.get());
        assertEquals(6, rows.size());
        details.recreate();
        // Equal lists after recreation mean the six rows were neither lost nor added twice.
        assertEquals(rows, rows(details.get()));
    }
}
