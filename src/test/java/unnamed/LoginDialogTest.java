/*
 * Tests the sign-in dialog shown through LoginDialog.show2 on the host. The tests cover its delay
 * and texts, the analytics and billing lines for sign-in and sign-up, the wait for the billing
 * service, error handling through LoginErrorAction, and the builder's checks. The show helper
 * passes "promo" as the event name and waits 300 ms before looking the dialog up under the
 * "dialog" tag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginDialogTest {

    /**
     * The message appears as "from" in the opened event. A pack, when set, adds a pack pair to
     * every event.
     */
    private static LoginDialog show(HostActivity host, String message, String pack) {
        Bundle extras = new Bundle();
        extras.putString("message", message);
        LoginDialog.show2(host, new LoginOptions(extras, "promo", pack), new LoginDialog.Builder()
                .setImageId(R.drawable.host_sign_in).setTitleId(R.string.host_sign_in_title).setTextId(R.string.host_sign_in_text).build());
        // Matches the 300 ms delay asserted in signsInFromTheHost.
        Ui.idle(300);
        return (LoginDialog) host.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void signsInFromTheHost() {
        HostActivity host = Ui.start();
        host.findViewById(R.id.sign_in_entry).performClick();
        // At 299 ms, one short of the delay, there is no dialog yet; the last 1 ms brings it.
        Ui.idle(299);
        assertNull("the dialog waits 300 ms", host.getSupportFragmentManager().findFragmentByTag("dialog"));
        Ui.idle(1);
        LoginDialog dialog = (LoginDialog) host.getSupportFragmentManager().findFragmentByTag("dialog");
        View view = dialog.getView();
        assertEquals("Sign in to keep your edits", ((TextView) view.findViewById(R.id.AdobeTextView17)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.AdobeTextView18)).getText().toString().startsWith("With an account your edits"));
        assertEquals(View.GONE, view.findViewById(R.id.ImageView07).getVisibility());

        // The first button requests sign-in. The billing line shows the request was made, and the
        // succeeded then cancelled events show the dialog closed afterwards.
        view.findViewById(R.id.AppCompatButton01).performClick();
        Ui.idle(0);

        assertEquals(Arrays.asList("requestLogin: host, pack null; the stand-in signs nobody in"), Ui.logs("BillingService"));
        // Events carry the host_login name that HostActivity.signIn passes.
        assertEquals(Arrays.asList("host_login: opened [from, host]", "host_login: succeeded [action, signin]", "host_login: cancelled"),
                Ui.logs("Analytics"));
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void waitsForTheServiceOnlyUntilItIsConnected() {
        HostActivity host = Ui.start();
        show(host, "first", null).dismiss();
        show(host, "second", null);

        // Only the first dialog logs that the content service is not connected. By the time the
        // second opens, the service observed for the first is connected, so setup goes straight to
        // onSetupDone.
        assertEquals(Arrays.asList("onViewCreated", "onActivityCreated", "content service not connected", "onSetupDone",
                "onViewCreated", "onActivityCreated", "onSetupDone"), Ui.logs("LoginDialog"));
    }

    @Test
    public void aServiceErrorShowsItsMessageAndDismisses() {
        HostActivity host = Ui.start();
        // A throwable with a message shows that message as a toast and dismisses the dialog.
        LoginErrorAction.create(show(host, "first", null)).call(new IllegalStateException("Service refused"));
        Ui.idle(0);
        assertEquals("Service refused", ShadowToast.getTextOfLatestToast());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));

        // A null throwable falls back to the generic error text.
        LoginErrorAction.create(show(host, "second", null)).call(null);
        Ui.idle(0);
        assertEquals("Woops, an error occurred, please try again later!", ShadowToast.getTextOfLatestToast());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("dialog"));

        LoginDialog closed = show(host, "third", null);
        closed.dismiss();
        Ui.idle(0);
        LoginErrorAction.create(closed).call(new IllegalStateException("Failed after close"));
        // An error that arrives after the dialog has closed shows no toast, so the count stays at
        // the two from above.
        assertEquals("a closed dialog shows nothing", 2, ShadowToast.shownToastCount());
    }

    @Test
    public void builderNeedsAnImageATitleAndAText() {
        LoginDialog.Builder[] incomplete = {
                new LoginDialog.Builder().setTitleId(1).setTextId(1),
                new LoginDialog.Builder().setImageId(1).setTextId(1),
                new LoginDialog.Builder().setImageId(1).setTitleId(1)};
        String[] messages = {"Must specify an Image", "Must specify a Title", "Must specify a Text"};
        for (int i = 0; i < incomplete.length; i++) {
            // Each builder lacks one of image, title or text, and build must throw
            // IllegalArgumentException with the matching message. The AssertionError is not caught
            // here, so a builder that builds fails the test.
            try {
                incomplete[i].build();
                throw new AssertionError("built without: " + messages[i]);
            } catch (IllegalArgumentException expected) {
                assertEquals(messages[i], expected.getMessage());
            }
        }
    }

    @Test
    public void analyticsNameThePackWhenOneIsSet() {
        HostActivity host = Ui.start();
        LoginDialog dialog = show(host, "store", "pack-1");
        // The second button signs up.
        dialog.getView().findViewById(R.id.AppCompatButton02).performClick();
        Ui.idle(0);
        // This dialog has an empty message and no pack, and it adds only a bare cancelled event;
        // no opened event for it appears below.
        show(host, "", null).dismiss();
        Ui.idle(0);

        List<String> events = Ui.logs("Analytics");
        assertEquals(Arrays.asList("promo: opened [from, store, pack, pack-1]", "promo: succeeded [action, signup, pack, pack-1]",
                "promo: cancelled [pack, pack-1]", "promo: cancelled"), events);
        // Only the sign-up reaches the billing log, naming the message and the pack.
        assertEquals(Arrays.asList("requestSignUp: store, pack pack-1; the stand-in signs nobody in"), Ui.logs("BillingService"));
    }
}
