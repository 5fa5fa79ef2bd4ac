/*
 * Draws a looping loading shape by rebuilding five triangle paths from size and height on every
 * frame and turning some of them with a 3D camera. start runs the ticker, which invalidates and
 * reposts itself every 10 ms. onDraw derives progress f from the time since the current phase
 * began, 600 ms per phase, and advances the phase when f reaches 1. A cycle is a flip (phase 0),
 * alternating fold steps 1 and 1.5 repeated up to maxRepeats times, and a flip back (phase 2). A
 * 1500 ms pause follows, then a restart if still running.
 */
package trial.mobile.trial;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

/**
 * The loading animation used inside waiting dialogs.
 * TRLLoading can be used simply by calling {@link #start()} or {@link #stop()} inside an
 * activity.
 */
public class TRLLoading extends View {

    /**
     * When true, the next onDraw restarts the phase clock; it is set again each time a phase
     * completes.
     */
    private boolean firstFrame = true;
    /**
     * Specifies whether the animation is running.
     */
    private boolean running = false;
    /**
     * Wall-clock milliseconds of the first frame of the current phase.
     */
    private long startTime;
    /**
     * Half of the view's width and height.
     */
    private float size, height;
    /**
     * The animation phase.
     * 0- Flip
     * 1, 1.5- Loading
     * 2- Flip back
     */
    private float phase = 0.0f;
    /**
     * Number of animation repeats. Only used when loading.
     */
    private int maxRepeats = 4;
    /**
     * Loop count for animation. Only used when loading.
     */
    private int repeatCount = 1;
    /**
     * One camera is shared by all phases; each use is wrapped in save and restore, so rotations do
     * not build up across frames.
     */
    private Camera camera = new Camera();
    /**
     * Indices 0 and 1 hold the flip rotations, index 2 the phase-1 fold and index 3 the phase-1.5
     * fold.
     */
    private Matrix[] segmentMatrices = new Matrix[]{
            new Matrix(), new Matrix(), new Matrix(),
            new Matrix()
    };
    /**
     * The 2D translate or scale concatenated onto the canvas each frame to move and grow the whole
     * shape.
     */
    private Matrix matrix = new Matrix();
    /**
     * Pieces of the drawn shape.
     */
    private Path[] segments = new Path[]{
            new Path(), new Path(), new Path(), new Path(), new Path()
    };

    /**
     * A Handler created with no looper argument binds to the looper of the thread that constructs
     * the view.
     */
    Handler handler = new Handler();
    /**
     * With a 10 ms delay this asks for up to about 100 redraws a second. Only stop and the end of
     * phase 2 remove it.
     */
    Runnable ticker = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(ticker, 10);
        }
    };
    private Paint
            /**
             * Paint used to draw all segments.
             */
            loadingPaint = new Paint();
    private Paint
            /**
             * Paint used to draw the accent segment.
             */
            accentPaint = new Paint();

    public TRLLoading(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public TRLLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public TRLLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TRLLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        // Color precedence: the TRLLoading color attribute, then the theme's colorPrimary, then
        // the fixed fallback literal.
        TypedArray colorPrimary = context.obtainStyledAttributes(new TypedValue().data,
                new int[]{
                        R.attr.colorPrimary
                });
        TypedArray viewAttr = context.obtainStyledAttributes(attrs, new int[]{
                android.R.attr.layout_width
        });
        TypedArray loadingAttr = context.obtainStyledAttributes(attrs,
                R.styleable.TRLLoading);

        try {
            loadingPaint.setColor(loadingAttr.
                    getColor(R.styleable.TRLLoading_color,
                            colorPrimary.getColor(0, Color.parseColor("#24c742"))));
            // Sized from layout_width: 200 px gives size 100 and a 200 x 200 view; without the
            // attribute, or with match_parent or wrap_content (no dimension), size 50.
            int width = viewAttr.getLayoutDimension(0, 100);
            // Integer division truncates odd widths, so 201 px gives size 100.
            setSize((width < 0 ? 100 : width) / 2);

        } finally {
            colorPrimary.recycle();
            viewAttr.recycle();
            loadingAttr.recycle();
        }
        // The accent color is fixed and is used only for the segment that folds in phase 1.5.
        accentPaint.setColor(Color.parseColor("#24c7aa"));
    }

    /**
     * Draws phase 0 (inverse false) or phase 2 (inverse true) for progress f in [0, 1]. Segments 0
     * and 1 rotate about the Y axis through the centre while the whole shape slides left. With
     * size 50 and f 0.5, both directions rotate 90 degrees and shift by 12.5 px. At f 1, forward
     * reaches 180 degrees and -25 px, and inverse returns to 0 and 0.
     */
    private void drawFlip(Canvas canvas, float f, boolean inverse) {

        buildSegment4();
        buildSegment3();
        buildSegment2();
        segments[1].reset();
        segments[1].moveTo(size, height);
        segments[1].rLineTo(0, height);
        segments[1].rLineTo(-size, -height);
        segments[1].close();

        segments[0].reset();
        segments[0].moveTo(size, height);
        segments[0].rLineTo(-size, 0);
        segments[0].rLineTo(size, -height);
        segments[0].close();

        // The same camera rotation is copied into both flip matrices, so segments 0 and 1 turn
        // together as one half.
        camera.save();
        camera.rotateY(inverse ? 180 * (1 - f) : 180 * f);
        camera.getMatrix(segmentMatrices[0]);//represents the rotation + translate matrix

        camera.getMatrix(segmentMatrices[1]);
        camera.restore();
        // The translate before and after moves the rotation pivot from the origin to the centre
        // (size, height).
        segmentMatrices[0].preTranslate(-size, -height);
        segmentMatrices[0].postTranslate(size, height);
        segments[0].transform(segmentMatrices[0]);

        segmentMatrices[1].preTranslate(-size, -height);
        segmentMatrices[1].postTranslate(size, height);
        segments[1].transform(segmentMatrices[1]);
        matrix.setTranslate(inverse ? -(size / 2) * (1 - f) : -(size / 2) * f, 0);

        canvas.concat(matrix);
        canvas.drawPath(segments[4], loadingPaint);
        canvas.drawPath(segments[3], loadingPaint);
        canvas.drawPath(segments[2], loadingPaint);
        canvas.drawPath(segments[1], loadingPaint);
        canvas.drawPath(segments[0], loadingPaint);
    }

    /**
     * The lower-right quarter of the diamond: with size 50, the triangle (50,50), (50,100),
     * (100,50). The five segments together fill a diamond whose corners are the midpoints of the
     * view's edges.
     */
    private void buildSegment2() {
        segments[2].reset();
        segments[2].moveTo(size, height);
        segments[2].rLineTo(0, height);
        segments[2].rLineTo(size, -height);
        segments[2].close();
    }

    /**
     * The lower half of the upper-right quarter: with size 50, (50,50), (100,50), (75,25).
     */
    private void buildSegment3() {
        segments[3].reset();
        segments[3].moveTo(size, height);
        segments[3].rLineTo(size, 0);
        segments[3].rLineTo(-size / 2, -height / 2);
        segments[3].close();
    }

    /**
     * The upper half of the upper-right quarter: with size 50, (50,50), (50,0), (75,25).
     */
    private void buildSegment4() {
        segments[4].reset();
        segments[4].moveTo(size, height);
        segments[4].rLineTo(0, -height);
        segments[4].rLineTo(size / 2, height / 2);
        segments[4].close();
    }

    /**
     * Starts the loading animation. This method should be called when loading
     * starts.
     */
    public final void start() {
        // Running the ticker directly makes the first invalidate immediate. Each further call
        // starts another 10 ms chain, but stop removes them all, because removeCallbacks drops
        // every pending post of ticker.
        running = true;
        ticker.run();
    }

    /**
     * Stops the animation. This method should be called when loading ends.
     */
    public final void stop() {
        // Clearing running also cancels a restart pending from the end of phase 2, because that
        // runnable checks the flag. The view keeps showing its last frame.
        handler.removeCallbacks(ticker);
        running = false;
    }

    /**
     * Gets the paint used for drawing the complex path.
     *
     * @return Paint object
     */
    public Paint getLoadingPaint() {
        // Returns the paint object itself, so changes to it show on the next frame.
        return loadingPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (firstFrame) {
            startTime = System.currentTimeMillis();
            firstFrame = false;
        }
        // Progress through the 600 ms phase, clamped to 1: 300 ms in gives f 0.5.
        float f = (System.currentTimeMillis() - startTime) / 600.0f;
        if (f > 1.0f)
            f = 1.0f;
        // Exact float comparisons hold because phase is only ever assigned 0, 1, 1.5 or 2.
        if (phase == 0.0f)
            drawFlip(canvas, f, false);
        else if (phase >= 1.0f && phase <= 1.5f) {
            float startPhase = phase == 1.0f ? 1.0f : 1.5f;
            if (startPhase == 1.0f) {

                buildSegment4();
                buildSegment3();
                buildSegment2();

                camera.save();
                camera.rotateX(f * 180);
                camera.getMatrix(segmentMatrices[2]);
                camera.restore();
                segmentMatrices[2].preTranslate(-size, -height);
                segmentMatrices[2].postTranslate(size, height);
                segments[2].transform(segmentMatrices[2]);

                // Phase 1 folds segment 2 about the X axis while the canvas scale grows from 1 to
                // 1.5 and the shift from -size/2 to -size. Phase 1.5 starts from exactly those
                // values, so the two steps join without a jump.
                matrix.setScale(1 + 0.5f * f, 1 + 0.5f * f);
                matrix.postTranslate(-(size / 2) + -(size / 2) * f, 0);

                canvas.concat(matrix);
                canvas.drawPath(segments[4], loadingPaint);
                canvas.drawPath(segments[3], loadingPaint);
                canvas.drawPath(segments[2], loadingPaint);

            } else {
                buildSegment3();
                buildSegment4();

                camera.save();
                camera.rotateX(f * 180);
                camera.rotateY(0);
                // In phase 1.5, segment 3 folds and tilts by up to 40 degrees about the point
                // (size/2, height/2). The scale goes from 1.5 to 2, and with size 50 the shift
                // goes from -50 to -75.
                camera.rotateZ(-f * 40);
                camera.getMatrix(segmentMatrices[3]);
                camera.restore();
                segmentMatrices[3].preTranslate(-size / 2, -height / 2);
                segmentMatrices[3].postTranslate(size / 2, height / 2);
                segments[3].transform(segmentMatrices[3]);

                matrix.setScale(1.5f + 0.5f * f, 1.5f + 0.5f * f);
                matrix.postTranslate(-size + -(size / 2) * f, 0);

                canvas.concat(matrix);
                canvas.drawPath(segments[4], loadingPaint);
                canvas.drawPath(segments[3], accentPaint);
            }
        } else if (phase == 2.0f)
            drawFlip(canvas, f, true);
        if (f == 1.0f) {
            firstFrame = true;
            // The end of the flip back stops ticking and restarts the animation after 1500 ms only
            // if stop has not been called since.
            if (phase == 2.0f) {
                phase = 0.0f;
                handler.removeCallbacks(ticker);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (running) start();
                    }
                }, 1500);
            } else if (phase >= 1.0f && phase <= 1.5f) {
                // With maxRepeats 4, the order is 1, 1.5 (count 1), 1, 1.5 (count 2) and so on up
                // to 1, 1.5 (count 4). Then 4 < 4 fails, so the count resets and phase 2 begins:
                // eight fold steps, 4.8 s in all.
                if (phase == 1.5f && repeatCount < maxRepeats ||
                        phase == 1.0f && repeatCount <= maxRepeats) {
                    if (phase == 1.5f) {
                        phase = 1.0f;
                        repeatCount++;
                    } else
                        phase = 1.5f;
                } else {
                    repeatCount = 1;
                    phase = 2.0f;
                }
            } else
                phase++;
        }
    }

    /**
     * Sets the paint for drawing loading paths.
     */
    public void setLoadingPaint(Paint paint) {
        loadingPaint = paint;
    }

    /**
     * Sets half of the view's edge length and resizes the view accordingly.
     */
    public void setSize(int size) {
        // Equal halves keep the shape square; the layout params take twice the size, keeping the
        // parent's own params (type, margins, gravity) once it has set them.
        this.size = this.height = size;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(size * 2, size * 2));
        } else {
            params.width = params.height = size * 2;
            setLayoutParams(params);
        }
    }
}
