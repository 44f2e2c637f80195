/*
 * Tests the feedback dialog against a local FeedbackServer, whose feedback and survey URLs are
 * passed through system properties before the host starts. Each test begins with the dialog's
 * static survey flags reset and a fresh server, and stops the server afterwards. The tests cover
 * posting, validation errors, offline and failed sends, closing while a send is pending, the
 * survey entry's visibility, back navigation, the store and log-collector intents, and the tablet
 * height.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    private FeedbackServer server;
    private HostActivity host;

    /**
     * Forgets the survey probe's result, as a new process would.
     */
    private static void forgetSurvey() throws Exception {
        // These flags are static, so they outlive a single dialog. Without this reset, one test's
        // survey probe result would carry into the next.
        for (String name : new String[]{"surveyLoaded", "surveyReachable", "surveyOpened"}) {
            Field field = FeedbackDialog.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null target works only because the fields are static.
            field.setBoolean(null, false);
        }
    }

    @Before
    public void startServerAndHost() throws Exception {
        // Runs before the host starts, so no dialog sees flags left by an earlier test.
        forgetSurvey();
        server = FeedbackServer.start(0);
        System.setProperty("feedback.url", server.feedbackUrl());
        System.setProperty("survey.url", server.surveyUrl());
        host = Ui.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The host shows the dialog under the "feedback" tag, so the dialog is looked up by that tag.
     */
    private FeedbackDialog open() {
        host.findViewById(R.id.feedback_entry).performClick();
        Ui.idle(0);
        return (FeedbackDialog) host.getSupportFragmentManager().findFragmentByTag("feedback");
    }

    /**
     * Presses the button that shows the form page (child 2, as backStepsToTheFirstPageThenCloses
     * asserts), fills both fields, then presses send.
     */
    private static void send(FeedbackDialog dialog, String email, String feedback) {
        View view = dialog.getView();
        view.findViewById(R.id.AppCompatButton05).performClick();
        ((TextView) view.findViewById(R.id.emailInput)).setText(email);
        ((TextView) view.findViewById(R.id.feedbackInput)).setText(feedback);
        view.findViewById(R.id.AppCompatButton09).performClick();
    }

    /**
     * Child 1 means the survey entry is showing and child 0 that it is hidden, as the survey tests
     * assert.
     */
    private static int surveyChild(FeedbackDialog dialog) {
        return ((ViewAnimator) dialog.getView().findViewById(R.id.ViewAnimator02)).getDisplayedChild();
    }

    @Test
    public void sendsFeedbackToTheServer() throws Exception {
        FeedbackDialog dialog = open();
        assertEquals("in_app_feedback: opened", Ui.logs("Analytics").get(0));

        send(dialog, "me@example.com", "More tools please");
        // The dialog leaves the fragment manager once the send has an answer, so after this the
        // server holds the post.
        Ui.waitUntil(() -> !dialog.isAdded());

        assertEquals(1, server.received().size());
        // The server keeps the raw body, which must be JSON with the email under "email" and the
        // text under "data".
        JSONObject posted = new JSONObject(server.received().get(0));
        assertEquals("me@example.com", posted.getString("email"));
        assertEquals("More tools please", posted.getString("data"));
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anInvalidEmailEmptyFeedbackOrNoNetworkIsFlaggedAndNotSent() {
        FeedbackDialog dialog = open();
        TextInputLayout email = (TextInputLayout) dialog.getView().findViewById(R.id.emailInput_Layout);
        TextInputLayout feedback = (TextInputLayout) dialog.getView().findViewById(R.id.feedbackInput_Layout);

        // Each attempt fails a different check. An invalid email sets the email error; a valid
        // email clears it while empty feedback sets the feedback error; then no network shows the
        // offline toast.
        send(dialog, "not an email", "Text");
        assertEquals("Please enter a valid email address", email.getError().toString());

        send(dialog, "me@example.com", "");
        assertFalse(email.isErrorEnabled());
        assertEquals("Please tell us what could be better", feedback.getError().toString());
        // A null active network makes the connectivity check report no connection.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(dialog, "me@example.com", "Text");
        assertEquals("You are offline: try again once you are connected", ShadowToast.getTextOfLatestToast());
        Ui.idle(0);
        // None of the three attempts closes the dialog or reaches the server.
        assertTrue(dialog.isAdded());
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void aRefusedOrUnreachablePostReportsFailure() throws Exception {
        FeedbackDialog refused = open();
        // Feedback made only of spaces gets past the dialog's empty check and is posted, and the
        // failure toast follows; the test treats this as the refused case.
        send(refused, "me@example.com", "   ");
        Ui.waitUntil(() -> !refused.isAdded());
        assertEquals("Your feedback could not be sent", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the second post cannot connect. The toasts are reset so that
        // the same message must appear again.
        server.stop();
        ShadowToast.reset();
        FeedbackDialog unreachable = open();
        send(unreachable, "me@example.com", "Text");
        Ui.waitUntil(() -> !unreachable.isAdded());
        assertEquals("Your feedback could not be sent", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheDialogWhileItSendsLeavesTheHostRunning() throws Exception {
        List<Runnable> sending = new ArrayList<>();
        // Send tasks are collected instead of run, so the dialog can close before the post is
        // made.
        ShadowPausedAsyncTask.overrideExecutor(sending::add);
        FeedbackDialog dialog = open();
        send(dialog, "me@example.com", "Closed before the answer");
        // The first back press steps from the form page to the first page, and the second closes
        // the dialog.
        dialog.getDialog().onBackPressed();
        dialog.getDialog().onBackPressed();
        Ui.idle(0);
        // The held send runs only after the dialog is gone.
        sending.get(0).run();
        // sendTask is visible in the package, so the test can wait for the send to finish.
        Ui.waitUntil(() -> dialog.sendTask.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(1, server.received().size());
        // The post still arrives, but no toast appears for the closed dialog.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void theSurveyShowsWhileItsPageAnswersAndUntilItIsOpened() {
        FeedbackDialog dialog = open();
        // With the server's survey page answering, the entry shows.
        assertEquals(1, surveyChild(dialog));
        dialog.getView().findViewById(R.id.AppCompatButton07).performClick();
        Intent survey = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, survey.getAction());
        // The survey button starts a VIEW intent for the survey URL.
        assertEquals(server.surveyUrl(), survey.getDataString());
        dialog.dismiss();
        // After the survey has been opened once, a later dialog keeps the entry hidden.
        assertEquals("opened once, it stays hidden", 0, surveyChild(open()));
    }

    @Test
    public void theSurveyStaysHiddenUnlessItsPageAnswers200() throws Exception {
        // The feedback URL stands in as the survey page here, and the test expects it not to count
        // as a page that answers 200.
        System.setProperty("survey.url", server.feedbackUrl());
        open().dismiss();
        assertEquals(0, surveyChild(open()));
        // Two dialogs were opened but only one loadSurvey line was logged, because the first
        // probe's result is kept in the static flags.
        assertEquals("a page that answers is probed once", 1, Ui.logs("FeedBackDialog").stream().filter("loadSurvey"::equals).count());

        forgetSurvey();
        server.stop();
        open().dismiss();
        assertEquals(0, surveyChild(open()));
        // After the reset, with the server stopped, each of the two dialogs probes again: 1
        // earlier probe plus 2 gives 3.
        assertEquals("a page that fails is probed again", 3, Ui.logs("FeedBackDialog").stream().filter("loadSurvey"::equals).count());
    }

    @Test
    public void backStepsToTheFirstPageThenCloses() {
        FeedbackDialog dialog = open();
        // The form button shows child 2, back returns to 0, the second button shows child 1, and
        // the back image returns to 0.
        ViewAnimator pages = (ViewAnimator) dialog.getView().findViewById(R.id.ViewAnimator01);
        dialog.getView().findViewById(R.id.AppCompatButton05).performClick();
        assertEquals(2, pages.getDisplayedChild());
        dialog.getDialog().onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        dialog.getView().findViewById(R.id.AppCompatButton06).performClick();
        assertEquals(1, pages.getDisplayedChild());
        dialog.getView().findViewById(R.id.ImageViewBackButton01).performClick();
        assertEquals(0, pages.getDisplayedChild());

        // Back on the first page closes the dialog and logs the cancelled event.
        dialog.getDialog().onBackPressed();
        Ui.idle(0);
        assertFalse(dialog.isAdded());
        assertTrue(Ui.logs("Analytics").contains("in_app_feedback: cancelled"));
    }

    @Test
    public void loveItOpensTheStoreAndSendLogsStartsTheCollector() {
        FeedbackDialog dialog = open();
        dialog.getView().findViewById(R.id.AppCompatButton04).performClick();
        // The "love it" button opens the store page for the app's package.
        assertEquals("market://details?id=unnamed.app", shadowOf(host).getNextStartedActivity().getDataString());

        dialog.getView().findViewById(R.id.AppCompatButton06).performClick();
        dialog.getView().findViewById(R.id.AppCompatButton08).performClick();
        Intent logs = shadowOf(host).getNextStartedService();
        assertEquals("aviary.intent.action.COLLECT_LOGS", logs.getAction());
        // The package part is stripped from the short class name, so only the simple name is
        // compared.
        assertEquals("LogsCollectorService", logs.getComponent().getShortClassName().replaceFirst(".*\\.", ""));
    }

    @Test
    @Config(qualifiers = "sw600dp-w600dp-h960dp")
    public void onATabletTheDialogTakesItsShareOfTheScreenHeight() {
        FeedbackDialog dialog = open();
        int screen = host.getResources().getDisplayMetrics().heightPixels;
        // The view's height must be three quarters of the screen height in pixels, truncated by
        // the int cast.
        assertEquals((int) (screen * 0.75f), dialog.getView().getLayoutParams().height);
    }
}
