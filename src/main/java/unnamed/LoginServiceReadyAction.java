package unnamed;

import com.adobe.creativesdk.aviary.AdobeImageBillingService;

/**
 * Forwards the billing service emitted by the host's stream to LoginDialog.onServiceConnected.
 */
final class LoginServiceReadyAction implements Consumer
{

    private final LoginDialog dialog;

    @Override
    public void accept(Object service)
    {
        dialog.onServiceConnected((AdobeImageBillingService) service);
    }

    public static Consumer create(LoginDialog dialog)
    {
        return new LoginServiceReadyAction(dialog);
    }

    private LoginServiceReadyAction(LoginDialog dialog)
    {
        this.dialog = dialog;
    }
}
