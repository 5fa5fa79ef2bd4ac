/*
 * Radio button whose background switches between an unchecked and a checked drawable with its
 * checked state. The checked drawable's stroke takes the theme's accent color. The button graphic
 * is replaced by a fixed drawable. As in the other widgets here, trlFont selects one of two asset
 * fonts.
 */
package trial.mobile.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.TypedValue;

public class TRLRadioButton extends AppCompatRadioButton {

    public TRLRadioButton(Context context) {
        super(context);
        applyStyle(context, null);
    }

    public TRLRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context, attrs);
    }

    public TRLRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context, attrs);
    }

    @SuppressWarnings("deprecation")
    private void applyStyle(Context context, AttributeSet attrs) {

        TypedArray colorAccent = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{
                        R.attr.colorAccent
                });
        StateListDrawable background = new StateListDrawable();
        // The cast requires the checked resource to be a shape drawable.
        GradientDrawable checkedBg = (GradientDrawable) getResources().getDrawable(R.drawable.trl_radio_button_checked);
        // The stroke is 3 dp converted to pixels: at density 2.0 it is 6 px.
        final float scale = getResources().getDisplayMetrics().density;
        // A state list uses the first entry that matches, so "not checked" and "checked" cover
        // every state between them.
        background.addState(new int[]{-android.R.attr.state_checked}, getResources()
                .getDrawable(R.drawable.trl_radio_button_unchecked));
        background.addState(new int[]{android.R.attr.state_checked}, checkedBg);
        checkedBg.setStroke((int) (3 * scale),
                colorAccent.getColor(0, Color.parseColor("#24c742")));
        // setBackground exists from API 16; older releases use the deprecated call, hence the
        // SuppressWarnings on the method.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
            setBackground(background);
        else
            setBackgroundDrawable(background);
        this.setButtonDrawable(getResources().getDrawable(R.drawable.radio_button_empty));
        colorAccent.recycle();
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TRLRadioButton);
        try {
            // A missing attribute (-1) keeps the current typeface; 1 selects the Share font, and
            // any other value selects the Segoe UI light font.
            int font = attributes.getInteger(R.styleable.TRLRadioButton_trlFont, -1);
            if (font != -1) {
                Typeface mFont;
                if (font == 1)
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Share/regular.ttf");
                else
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/SegoeUI/light.ttf");
                setTypeface(mFont);
            }
        } finally {
            attributes.recycle();
        }
    }
}
