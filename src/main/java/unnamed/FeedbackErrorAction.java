package unnamed;

/**
 * Passes survey-load errors from the stream back to the dialog that started the load.
 */
final class FeedbackErrorAction implements Consumer
{

    private final FeedbackDialog dialog;

    @Override
    public void accept(Object throwable)
    {
        dialog.onSurveyLoadError((Throwable) throwable);
    }

    public static Consumer create(FeedbackDialog dialog)
    {
        return new FeedbackErrorAction(dialog);
    }

    private FeedbackErrorAction(FeedbackDialog dialog)
    {
        this.dialog = dialog;
    }
}
