package unnamed;

/**
 * Forwards billing-service stream errors to LoginDialog.onSetupFailed, which shows a toast and
 * dismisses.
 */
final class LoginErrorAction implements Consumer
{

    private final LoginDialog dialog;

    @Override
    public void accept(Object throwable)
    {
        dialog.onSetupFailed((Throwable) throwable);
    }

    public static Consumer create(LoginDialog dialog)
    {
        return new LoginErrorAction(dialog);
    }

    private LoginErrorAction(LoginDialog dialog)
    {
        this.dialog = dialog;
    }
}
