/*
 * Turns the layout into a diamond after its first layout pass. Each constructor registers a
 * one-shot global layout listener. The listener sizes the view and sets its margins from its
 * measured width. It rotates the view 45 degrees and a new inner layout -45 degrees, so the
 * content stays upright. It then moves every existing child into that inner layout. The moves run
 * as posted runnables, so they happen after the inner layout has been added.
 */
package trial.mobile.trial;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class TRLDiamond extends LinearLayout {

    /**
     * Outer margin as a fraction of the view's width: a 1000 px wide view gets margins of 204 px
     * on each side, since 204.545 is truncated.
     */
    private float ratio = 0.20454545f;
    private float margin = 0.0f;
    private void rotateChildren(final Context context, final AttributeSet attrs){

        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                final LinearLayout contentLayout = new LinearLayout(context);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    // Removing the listener on its first call makes the setup run only once. The
                    // setLayoutParams and addView calls below request another layout, and a
                    // listener still attached would nest further inner layouts.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                margin = getWidth() * ratio;

                // The new params keep the currently measured width and height, so only the margins
                // change the space the view takes.
                LayoutParams params = new LayoutParams(getWidth(), getHeight());
                params.setMargins((int) margin, (int) margin, (int) margin, (int) margin);

                TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{
                        android.R.attr.layout_gravity
                });
                // Only three gravities are copied. Any other layout_gravity, such as top, leaves
                // the params' gravity unset. When attrs is null, the default CENTER_HORIZONTAL is
                // used.
                switch (attributes.getInt(0, Gravity.CENTER_HORIZONTAL)) {
                    case Gravity.CENTER_HORIZONTAL:
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                    case Gravity.CENTER_VERTICAL:
                        params.gravity = Gravity.CENTER_VERTICAL;
                        break;
                    case Gravity.CENTER:
                        params.gravity = Gravity.CENTER;
                        break;
                }
                attributes.recycle();

                // A parent other than a LinearLayout casts its children's params to its own type:
                // there the view's own params, with the parent's gravity or rules, take this size
                // and these margins.
                ViewGroup.LayoutParams own = getLayoutParams();
                // The check passes when the parent's params are LinearLayout params or one of
                // their superclasses. The other branch requires the parent's params to extend
                // MarginLayoutParams.
                if (own.getClass().isInstance(params)) {
                    setLayoutParams(params);
                } else {
                    own.width = params.width;
                    own.height = params.height;
                    ((MarginLayoutParams) own).setMargins(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin);
                    setLayoutParams(own);
                }
                LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                // The inner margin is 15% of the width, truncated: a 400 px view insets its
                // content by 60 px on every side.
                final int offset = (int) (getWidth() * 0.15f);
                contentParams.setMargins(offset, offset, offset, offset);
                contentLayout.setLayoutParams(contentParams);
                contentLayout.setOrientation(VERTICAL);

                // Below API 11 nothing is rotated, but the children are still moved into the inner
                // layout.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    setRotation(45);
                    contentLayout.setRotation(-45);
                }

                for (int i = 0, length = getChildCount(); i < length; i++) {
                    final View view = getChildAt(i);
                    // Each move is posted rather than done in the loop, so the children are not
                    // removed while the loop indexes them during the layout callback. The count is
                    // read before contentLayout is added, so contentLayout is never moved into
                    // itself.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            removeView(view);
                            contentLayout.addView(view);
                        }
                    });
                }

                // Added at once, contentLayout is the last child until the posted moves run and
                // empty the outer layout of everything else.
                addView(contentLayout);
            }
        });
    }

    public TRLDiamond(Context context) {
        super(context);
        rotateChildren(context, null);
    }

    public TRLDiamond(Context context, AttributeSet attrs) {
        super(context, attrs);
        rotateChildren(context, attrs);
    }

    public TRLDiamond(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rotateChildren(context, attrs);
    }

    public TRLDiamond(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        rotateChildren(context, attrs);
    }
}
