/*
 * Defers one call to LoginDialog.showDialogNow. It holds the options, UI bundle and host that
 * show2 captured when it posted the task, so the dialog is built only when the handler runs it.
 */
package unnamed;

import android.os.Bundle;

final class ShowLoginDialogTask implements Runnable
{

    private final LoginOptions options;
    private final Bundle uiOptions;
    private final HostActivity host;

    @Override
    public void run()
    {
        LoginDialog.showDialogNow(options, uiOptions, host);
    }

    public static Runnable create(LoginOptions options, Bundle uiOptions, HostActivity host)
    {
        return new ShowLoginDialogTask(options, uiOptions, host);
    }

    private ShowLoginDialogTask(LoginOptions options, Bundle uiOptions, HostActivity host)
    {
        this.options = options;
        this.uiOptions = uiOptions;
        this.host = host;
    }
}
