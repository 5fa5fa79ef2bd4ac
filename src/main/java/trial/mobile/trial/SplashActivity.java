/*
 * Shows the splash layout and, after a fixed delay, notifies the activity itself through two
 * callback interfaces and then closes. The constructor casts the instance to each interface, so a
 * subclass that implements them supplies the hooks. onCreate posts one delayed runnable on the
 * handler, and onDestroy clears that handler's queue.
 */
package trial.mobile.trial;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Custom activity class for splash screen.
 */
public class SplashActivity extends AppCompatActivity {

    protected ImageView appLogo;
    protected Drawable appLogoDrawable;
    protected Drawable trialLogoDrawable;
    private ImageView trialLogo;

    /**
     * The cast to long happens before the multiplication by 1000, so a fractional delay such as
     * 2.5 gives 2000 ms, not 2500.
     */
    private float delaySeconds = 3;

    FinishListener finishListener;
    SplashCallback callback;
    private Handler handler = new Handler();

    public SplashActivity(){
        try{
            // The casts run in order inside one try: if the first fails, the catch skips the
            // second, and both fields stay null.
            finishListener = (FinishListener) this;
            callback = (SplashCallback) this;
        }catch(ClassCastException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        primaryColor = getResources().getColor(R.color.primary_color_trial);

        appLogo = (ImageView) findViewById(R.id.logo_app);
        trialLogo = (ImageView) findViewById(R.id.logo_trial);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The optional callback runs before onSplashClosed, and finish runs last, so both
                // hooks see a live activity.
                if(callback != null) {
                    callback.onDelayFinished();
                }
                finishListener.onSplashClosed();

                finish();
            }
        }, (long) delaySeconds * 1000);
    }

    @Override
    protected void onDestroy() {
        // A splash left or destroyed before the delay ends neither calls back nor finishes.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private int primaryColor;

    private int splashId = 412704803;

    public interface FinishListener{
        void onSplashClosed();
    }

    public interface SplashCallback{
        void onDelayFinished();
    }


}
