/*
 * Robolectric tests of the app's custom views and its splash screen. Each view is built inside a
 * Login activity, and each splash in its own activity, then driven by drawing, resizing, clicking
 * or idling the main looper. The loading spinner is checked for its phase sequence, its ticker
 * callback and its size handling. The TRL text widgets are checked for the typeface each font code
 * gives, their backgrounds and their text. The diamond layout is checked for its rotations and for
 * the wrapper that keeps children upright, and the splash activities for the order and timing of
 * their callbacks.
 */
package trial.mobile.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testing.AppTestCase;
import trial.mobile.trial.account.Login;

public class WidgetsTest extends AppTestCase {

    /**
     * Builds an attribute set holding only trlFont. The tests below show that one code can give
     * different typefaces on different widgets: code 1 gives one typeface on a radio button and
     * another on an edit text.
     */
    private static AttributeSet font(String value) {
        return Robolectric.buildAttributeSet().addAttribute(R.attr.trlFont, value).build();
    }

    @Test
    public void loadingAnimatesThroughItsPhasesAndStopsTicking() throws Exception {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        TRLLoading shown = login.findViewById(R.id.loading), ended = new TRLLoading(login);
        // The private phase field is read by reflection so that each frame's state can be
        // recorded.
        Field phase = TRLLoading.class.getDeclaredField("phase");
        phase.setAccessible(true);
        // Frames are drawn here: onDraw times its phases by the wall clock, which idleFor doesn't move.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // Both views start ticking, but only shown sits in the activity's layout.
        shown.start();
        ended.start();
        assertTrue(shown.handler.hasCallbacks(shown.ticker));

        List<Object> phases = new ArrayList<>();
        // Each round draws, waits 610 ms of real time and draws again, so onDraw sees the clock
        // pass a phase boundary. The recorded list runs 1 and 1.5 four times, then 2, and finally
        // 0 once the cycle ends.
        for (int frame = 0; frame < 10; frame++) {
            shown.draw(canvas);
            ended.draw(canvas);
            Thread.sleep(610);
            shown.draw(canvas);
            ended.draw(canvas);
            phases.add(phase.get(shown));
        }
        assertEquals(Arrays.<Object>asList(1f, 1.5f, 1f, 1.5f, 1f, 1.5f, 1f, 1.5f, 2f, 0f), phases);
        // In the pause after a cycle: one restarts by itself, the other's loading ends first.
        assertFalse(shown.handler.hasCallbacks(shown.ticker));
        // Stopping ended during the pause keeps its restart from posting the ticker. Within 1600
        // ms of looper time, shown's restart posts its ticker again.
        ended.stop();
        idleFor(1600);
        assertTrue(shown.handler.hasCallbacks(shown.ticker));
        assertFalse(ended.handler.hasCallbacks(ended.ticker));
        shown.stop();
        assertFalse(shown.handler.hasCallbacks(shown.ticker));

        // The paint defaults to the app's primary color, and the color attribute overrides it,
        // here with red.
        assertEquals(login.getColor(R.color.primary_color), shown.getLoadingPaint().getColor());
        assertEquals(Color.RED, new TRLLoading(login, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.color, "#FF0000").build()).getLoadingPaint().getColor());
        // Either layout_width value yields a width of 100 in the layout params, so the view sets
        // its own width rather than taking the requested one.
        for (String width : new String[]{"wrap_content", "match_parent"})
            assertEquals(100, new TRLLoading(login, Robolectric.buildAttributeSet()
                    .addAttribute(android.R.attr.layout_width, width).build()).getLayoutParams().width);

        // Resized on the login screen, it keeps its place in the column.
        int margin = ((LinearLayout.LayoutParams) shown.getLayoutParams()).topMargin;
        // setSize(30) gives a width of 60 after a layout pass, while the top margin from the login
        // layout stays as it was.
        shown.setSize(30);
        shown.setVisibility(View.VISIBLE);
        // Lets the layout pass run before the size and margin are read.
        idleFor(100);
        assertEquals(margin, ((LinearLayout.LayoutParams) shown.getLayoutParams()).topMargin);
        assertEquals(60, shown.getWidth());
    }

    @Test
    public void trlWidgetsTakeTheirFontsBackgroundsAndLabels() {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        // Typefaces are compared by equality. share is taken from a TextView in the login layout
        // and segoe from a TRLTextView with font code 2; both differ from the default and from
        // each other.
        Typeface share = ((TextView) login.findViewById(R.id.small_text)).getTypeface();
        Typeface segoe = new TRLTextView(login, font("2")).getTypeface();
        assertNotEquals(Typeface.DEFAULT, share);
        assertNotEquals(Typeface.DEFAULT, segoe);
        assertNotEquals(share, segoe);
        // The login button and a radio button with code 1 get share.
        for (TextView view : new TextView[]{login.findViewById(R.id.login), new TRLRadioButton(login, font("1"))})
            assertEquals(share, view.getTypeface());
        // A button with code 0, a radio button with code 2, the e-mail field and an edit text with
        // code 1 all get segoe.
        for (TextView view : new TextView[]{new TRLButton(login, font("0")), new TRLRadioButton(login, font("2")),
                login.findViewById(R.id.login_email), new TRLEditText(login, font("1"))})
            assertEquals(segoe, view.getTypeface());

        TRLButton signIn = (TRLButton) login.findViewById(R.id.login);
        // getCreatedFromResId shows which drawable resource the button's background was loaded
        // from.
        assertEquals(R.drawable.trl_button, shadowOf(signIn.getBackground()).getCreatedFromResId());
        assertEquals(Color.WHITE, signIn.getCurrentTextColor());
        // Text given as "entrar" is shown as "Entrar", so the button changes the case of the first
        // letter, at least for this text.
        assertEquals("Entrar", new TRLButton(login, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "entrar").build()).getText().toString());

        TRLRadioButton radio = new TRLRadioButton(login);
        // A radio button built without attributes gets a state list whose current drawable follows
        // the checked state.
        StateListDrawable states = (StateListDrawable) radio.getBackground();
        assertEquals(R.drawable.trl_radio_button_unchecked, shadowOf(states.getCurrent()).getCreatedFromResId());
        radio.setChecked(true);
        assertEquals(R.drawable.trl_radio_button_checked, shadowOf(states.getCurrent()).getCreatedFromResId());
    }

    @Test
    public void diamondTurnsItselfAndKeepsItsChildrenUpright() {
        Login login = Robolectric.buildActivity(Login.class, loginIntent()).setup().get();
        TRLDiamond diamond = new TRLDiamond(login);
        StyleableEditText field = new StyleableEditText(login, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.hint, "Nome").build());
        diamond.addView(field);
        LinearLayout screen = new LinearLayout(login);
        // Added directly to a LinearLayout at 200 by 200.
        screen.addView(diamond, 200, 200);
        FrameLayout frame = new FrameLayout(login);
        TRLDiamond framed = new TRLDiamond(login);
        // The second diamond sits in a FrameLayout, where it also gets a left margin.
        frame.addView(framed, 200, 200);
        screen.addView(frame);
        login.setContentView(screen);
        // Idling lets layout run so each diamond can apply its rotation and margins.
        idleFor(100);
        assertEquals(45f, framed.getRotation(), 0f);
        // Inside the FrameLayout the left margin comes out as 40, and the width stays 200.
        assertEquals(40, ((FrameLayout.LayoutParams) framed.getLayoutParams()).leftMargin);
        assertEquals(200, framed.getWidth());

        assertEquals(45f, diamond.getRotation(), 0f);
        assertEquals(1, diamond.getChildCount());
        // The added field isn't a direct child. It sits inside a LinearLayout that the diamond
        // inserted, turned back by -45 degrees so that it reads upright.
        LinearLayout inner = (LinearLayout) diamond.getChildAt(0);
        assertEquals(-45f, inner.getRotation(), 0f);
        assertSame(field, inner.getChildAt(0));
        assertEquals("Nome", field.getHint().toString());
    }

    /**
     * Records both callbacks in order, so the test can check that delay comes before closed.
     */
    public static class Splash extends SplashActivity implements SplashActivity.FinishListener, SplashActivity.SplashCallback {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSplashClosed() {
            calls.add("closed");
        }

        @Override
        public void onDelayFinished() {
            calls.add("delay");
        }
    }

    /** The SplashCallback is optional (SplashActivity checks it for null): this one only closes. */
    public static class PlainSplash extends SplashActivity implements SplashActivity.FinishListener {
        boolean closed;

        @Override
        public void onSplashClosed() {
            closed = true;
        }
    }

    @Test
    public void splashCallsItsSubclassBackAfterTheDelayAndFinishes() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        assertNotNull(splash.findViewById(R.id.logo_trial));
        // Nothing happens in the first 2900 ms. Within the next 100 ms both callbacks run, delay
        // first, and the activity finishes.
        idleFor(2900);
        assertTrue(splash.calls.isEmpty());
        idleFor(100);
        assertEquals(Arrays.asList("delay", "closed"), splash.calls);
        assertTrue(splash.isFinishing());

        // Without a SplashCallback the activity still closes and finishes after 3000 ms.
        PlainSplash plain = Robolectric.buildActivity(PlainSplash.class).setup().get();
        idleFor(3000);
        assertTrue(plain.closed);
        assertTrue(plain.isFinishing());
    }
}
