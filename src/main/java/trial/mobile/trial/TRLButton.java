/*
 * Styles the button from XML attributes at construction, since every constructor calls
 * applyAttributes. The trlFont attribute picks one of two asset fonts. The trlBackground attribute
 * chooses between a filled drawable with white text and a plain label with only its first letter
 * capitalized. All-caps is turned off on API 14 and up in both cases.
 */
package trial.mobile.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class TRLButton extends AppCompatButton {

    public TRLButton(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public TRLButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TRLButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs){

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TRLButton);
        try{

            // The default of -1 means trlFont is absent, and the theme's typeface is kept; 1
            // selects the Share font, and any other value selects the Segoe UI light font.
            int font = attributes.getInteger(R.styleable.TRLButton_trlFont, -1);
            if(font != -1){
                Typeface mFont;
                if(font == 1)
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Share/regular.ttf");
                else
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/SegoeUI/light.ttf");
                setTypeface(mFont);
            }
            boolean background = attributes.getBoolean(R.styleable.TRLButton_trlBackground, false);
            if(background) {
                setBackgroundResource(R.drawable.trl_button);
                setTextColor(getResources().getColor(android.R.color.white));
            }else{
                // capitalize only the first letter of the label
                if(getText().length() > 0)
                    setText(String.valueOf(Character.toUpperCase(getText().charAt(0))) + getText().subSequence(1, getText().length()).toString());
                // Dropping the transformation method keeps the label as written, so "sign in"
                // shows as "Sign in" even if a style sets textAllCaps.
                setTransformationMethod(null);
                // The plain variant uses a 16 sp text size; the one-argument setTextSize uses
                // scaled pixels.
                setTextSize(16);
            }
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                setAllCaps(false);
            }

        }finally {
            // Recycling in finally returns the array to the pool even if loading a font asset
            // throws.
            attributes.recycle();
        }
    }
}
