/*
 * An Rx error callback that casts its argument to Throwable and passes it to
 * LoginDialog.onSetupFailed, for the billing-service subscription made in onActivityCreated.
 */
package unnamed;

import rx.functions.Action1;

final class LoginErrorAction implements Action1
{

    private final LoginDialog dialog;

    @Override
    public void call(Object throwable)
    {
        dialog.onSetupFailed((Throwable) throwable);
    }

    public static Action1 create(LoginDialog dialog)
    {
        return new LoginErrorAction(dialog);
    }

    private LoginErrorAction(LoginDialog dialog)
    {
        this.dialog = dialog;
    }
}
