/*
 * An Rx value callback that casts each emitted item to AdobeImageBillingService and hands it to
 * LoginDialog.onServiceConnected, which finishes setup only while the fragment is still attached.
 */
package unnamed;

import rx.functions.Action1;
import com.adobe.creativesdk.aviary.AdobeImageBillingService;

final class LoginServiceReadyAction implements Action1
{

    private final LoginDialog dialog;

    @Override
    public void call(Object service)
    {
        dialog.onServiceConnected((AdobeImageBillingService) service);
    }

    public static Action1 create(LoginDialog dialog)
    {
        return new LoginServiceReadyAction(dialog);
    }

    private LoginServiceReadyAction(LoginDialog dialog)
    {
        this.dialog = dialog;
    }
}
