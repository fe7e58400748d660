/*
 * Routes a view click to one of two static FeedbackActivity handlers, chosen by the type code
 * fixed at construction, so a single listener class can serve different views.
 */
package feedback;

import android.view.View;

import com.yy.dorlania.feedback.FeedbackActivity;

public final class FeedbackClickListener
    implements android.view.View.OnClickListener
{

    // selects which FeedbackActivity handler a click is sent to
    public final int type;
    public final FeedbackActivity activity;

    public FeedbackClickListener(FeedbackActivity feedbackactivity, int i)
    {
        type = i;
        activity = feedbackactivity;
    }

    @Override
    public final void onClick(View view)
    {
        switch (type)
        {
            // Only type 0 reaches the log-path handler; every other value, including negatives,
            // falls to the submit handler.
            case 0:
                FeedbackActivity.onLogPathButtonClick(activity, view);
                return;
            default:
                FeedbackActivity.onSubmitButtonClick(activity, view);
                return;
        }
    }
}
