/*
 * Forwards an Rx error to FeedbackDialog.onSurveyLoadError after casting the raw argument to
 * Throwable; loadSurvey uses it as its subscription's error callback.
 */
package unnamed;

import rx.functions.Action1;

final class FeedbackErrorAction implements Action1
{

    private final FeedbackDialog dialog;

    @Override
    public void call(Object throwable)
    {
        dialog.onSurveyLoadError((Throwable) throwable);
    }

    public static Action1 create(FeedbackDialog dialog)
    {
        return new FeedbackErrorAction(dialog);
    }

    private FeedbackErrorAction(FeedbackDialog dialog)
    {
        this.dialog = dialog;
    }
}
