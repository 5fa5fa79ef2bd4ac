package trial.mobile.trial.util;

import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * Shows one step view at a time. The next button asks the listener to validate the current step
 * and moves to the following one; on the last step it finishes. The previous button goes back
 * when the listener allows it. Steps are numbered from 0.
 */
public class Stepper {
    public int currentStep;
    public Button previousButton;
    private Button nextButton;
    private View[] views;
    private StepListener listener;

    public void goToStep(int index) {
        currentStep = index;
        for (int i = 0; i < views.length; i++)
            views[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        listener.onStepShown(new Step(index));
    }

    private void next() {
        if (currentStep == views.length - 1)
            listener.onFinish();
        else if (listener.validateStep(new Step(currentStep)))
            goToStep(currentStep + 1);
    }

    private void previous() {
        if (currentStep > 0 && listener.canGoBack())
            goToStep(currentStep - 1);
    }

    public interface StepListener {
        /**
         * Whether the step may be left forwards; it may also show the step's errors.
         */
        boolean validateStep(Step step);

        void onStepShown(Step step);

        void onFinish();

        boolean canGoBack();
    }

    public static final class Step {
        public final int index;

        Step(int index) {
            this.index = index;
        }
    }

    public static final class StepperBuilder {
        public final Stepper stepper = new Stepper();
        public View[] views;
        public StepListener listener;

        public StepperBuilder(Context context) {
        }

        public StepperBuilder withNextButton(Button button) {
            stepper.nextButton = button;
            return this;
        }

        public Stepper build() {
            stepper.views = views;
            stepper.listener = listener;
            stepper.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stepper.next();
                }
            });
            if (stepper.previousButton != null)
                stepper.previousButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stepper.previous();
                    }
                });
            stepper.goToStep(0);
            return stepper;
        }
    }
}
