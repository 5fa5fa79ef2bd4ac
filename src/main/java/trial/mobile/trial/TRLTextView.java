/*
 * Optionally replaces the text view's typeface at construction with one of two fonts loaded from
 * assets, selected by the trlFont attribute. Every constructor funnels into applyAttributes, and a
 * view built in code with null attributes keeps its default typeface.
 */
package trial.mobile.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TRLTextView extends AppCompatTextView {

    public TRLTextView(Context context) {
        super(context);
        applyAttributes(context, null);
    }

    public TRLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public TRLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs){

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TRLTextView);
        try{

            // The default of -1 means trlFont is absent and the typeface is left alone; 1 selects
            // the Share font, and any other integer selects the Segoe UI light font.
            int font = attributes.getInteger(R.styleable.TRLTextView_trlFont, -1);
            if(font != -1){
                Typeface mFont;
                if(font == 1)
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/Share/regular.ttf");
                else
                    mFont = Typeface.createFromAsset(context.getAssets(), "fonts/SegoeUI/light.ttf");
                setTypeface(mFont);
            }
        }finally {
            // Recycling in finally returns the array even when createFromAsset throws for a
            // missing font file.
            attributes.recycle();
        }
    }
}
