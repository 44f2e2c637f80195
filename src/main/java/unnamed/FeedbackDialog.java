/*
 * Runs an in-app feedback dialog whose main page has buttons that open the app's store listing,
 * switch to two sub-pages, start a log-collection service, submit written feedback or open a
 * survey. A ViewAnimator holds the pages: clicks move between them through showPage, and the
 * dialog's back handling returns to page 0 before it dismisses. Written feedback is checked on the
 * main thread, then posted as JSON on an AsyncTask whose result dismisses the dialog and shows a
 * toast. Survey reachability is probed by an Rx request with a 500 ms timeout until one probe
 * succeeds. Static fields keep that result, so later instances reuse it and hide the survey once
 * it has been opened.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.tracking.AdobeImageAnalyticsTracker;
import com.trello.rxlifecycle.android.FragmentEvent;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class FeedbackDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Page switcher: child 0 is the main page, onClick moves to children 1 and 2, and back
     * handling returns to 0.
     */
    ViewAnimator flipper;
    TextView emailView;
    TextView feedbackView;
    /**
     * Holds the last feedback send. A new one starts only when this is null or FINISHED, so taps
     * made while a send is pending or running are ignored.
     */
    AsyncTask sendTask;
    /**
     * Obtained in onAttach, which runs before the view, click and back callbacks that use it.
     */
    AdobeImageAnalyticsTracker analyticsTracker;
    /**
     * Static, so one probe result is shared by every instance in the process. It is set true only
     * by a successful probe and reset by onSurveyLoadError.
     */
    private static boolean surveyLoaded;
    /**
     * True when the last successful probe got HTTP 200.
     */
    private static boolean surveyReachable;
    /**
     * Set once the survey activity has started, after which onViewCreated keeps the survey button
     * hidden for later dialogs.
     */
    private static boolean surveyOpened;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog, which builds the Dialog from getTheme().
        setStyle(STYLE_NO_FRAME, R.style.AdobeBaseTheme_Feedback_Impl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.com_adobe_image_editor_feedback_dialog_new, container, false);

        flipper = (ViewAnimator) content.findViewById(R.id.ViewAnimator01);
        // Button 07 is not wired here; updateSurveyView attaches its listener only when the survey
        // is reachable.
        content.findViewById(R.id.AppCompatButton04).setOnClickListener(this);
        content.findViewById(R.id.AppCompatButton05).setOnClickListener(this);
        content.findViewById(R.id.AppCompatButton06).setOnClickListener(this);
        content.findViewById(R.id.AppCompatButton08).setOnClickListener(this);
        content.findViewById(R.id.AppCompatButton09).setOnClickListener(this);
        content.findViewById(R.id.ImageViewBackButton01).setOnClickListener(this);

        emailView = (TextView) content.findViewById(R.id.emailInput);
        feedbackView = (TextView) content.findViewById(R.id.feedbackInput);

        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("FeedBackDialog", "onViewCreated");

        // The network probe runs until one succeeds. After that the stored result is applied at
        // once without animation, and a survey already opened stays hidden.
        if (!surveyLoaded) {
            loadSurvey();
        } else {
            updateSurveyView(surveyReachable && !surveyOpened, false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        analyticsTracker = AdobeImageAnalyticsTracker.a(activity);

        analyticsTracker.a("in_app_feedback: opened");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is overridden on the Dialog itself, so the system back key steps back to page 0
        // from a sub-page and closes the dialog only from page 0.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

                if (flipper.getDisplayedChild() != 0) {
                    showPage(0);
                } else {
                    analyticsTracker.a("in_app_feedback: cancelled");
                    dismiss();
                }

            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();


        if (id == R.id.AppCompatButton04) {
            analyticsTracker.a("in_app_feedback_love: opened");
            openStoreListing();

        } else if (id == R.id.AppCompatButton05) {
            analyticsTracker.a("in_app_feedback_dislike: opened");
            showPage(2);

        } else if (id == R.id.AppCompatButton06) {
            analyticsTracker.a("in_app_feedback_bug: opened");
            showPage(1);

        } else if (id == R.id.AppCompatButton07) {
            analyticsTracker.a("in_app_feedback_survey: opened");
            openSurvey();

        } else if (id == R.id.AppCompatButton08) {
            analyticsTracker.a("in_app_feedback_bug: succeded");
            collectLogs();

        } else if (id == R.id.AppCompatButton09) {
            analyticsTracker.a("in_app_feedback_dislike: succeeded");
            submitFeedback();

        } else if (id == R.id.ImageViewBackButton01) {
            // Reuses the dialog's back logic, so the on-screen back image behaves exactly like the
            // back key.
            getDialog().onBackPressed();
        }
    }

    /**
     * The animation pair is set before setDisplayedChild because ViewAnimator uses the animations
     * in place at the moment of the switch. Going to 0 uses the slide-out-right resource for the
     * leaving page; any other page uses slide-in-right for the arriving one. Asking for the page
     * already shown does nothing.
     */
    public void showPage(int page) {
        boolean changed = (page != flipper.getDisplayedChild());
        if (changed) {
            if (page == 0) {
                // back to page0
                flipper.setInAnimation(getActivity(), R.anim.com_adobe_image_void_animation);
                flipper.setOutAnimation(getActivity(), R.anim.com_adobe_image_slide_out_right_fast);
            } else {
                flipper.setInAnimation(getActivity(), R.anim.com_adobe_image_slide_in_right_fast);
                flipper.setOutAnimation(getActivity(), R.anim.com_adobe_image_void_animation);
            }
            flipper.setDisplayedChild(page);
        }
    }

    /**
     * Checks the email, then the feedback text, then connectivity, stopping at the first failure.
     * Only when all three pass does it start a send, and it returns at once if the view is gone.
     */
    private void submitFeedback() {
        if (getView() == null) return;
        // The text is copied into final locals, so the background request reads fixed values
        // rather than the views.
        final String email = emailView.getText().toString();
        final String feedback = feedbackView.getText().toString();

        ((TextInputLayout) getView().findViewById(R.id.emailInput_Layout)).setErrorEnabled(false);
        ((TextInputLayout) getView().findViewById(R.id.feedbackInput_Layout)).setErrorEnabled(false);

        // Both error states are cleared first, so an error fixed since the last tap goes away. For
        // example, a valid email with empty feedback shows only the feedback error.
        if (TextUtils.isEmpty(email) || !EmailValidator.isValid(email)) {
            ((TextInputLayout) getView().findViewById(R.id.emailInput_Layout)).setErrorEnabled(true);
            ((TextInputLayout) getView().findViewById(R.id.emailInput_Layout)).setError(getString(R.string.feather_email_email_invalid));
        } else if (TextUtils.isEmpty(feedback)) {
            ((TextInputLayout) getView().findViewById(R.id.feedbackInput_Layout)).setErrorEnabled(true);
            ((TextInputLayout) getView().findViewById(R.id.feedbackInput_Layout)).setError(getString(R.string.feather_email_feedback_empty));
        } else if (!NetworkUtils.isConnected(getActivity(), true)) {
            // When offline, only a toast is shown; the dialog stays open with the typed text
            // intact.
            Toast.makeText(getActivity(), R.string.feather_try_again_connected, Toast.LENGTH_SHORT).show();
        } else {
            if (sendTask == null || sendTask.getStatus() == AsyncTask.Status.FINISHED) {
                sendTask = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object[] params) {
                        // The cast holds because execute passes a Void[] array, which AsyncTask
                        // hands to doInBackground as the same array.
                        return doFeedbackRequest((Void[])params);
                    }

                    @Override
                    protected void onPostExecute(Object res) {
                        handleFeedbackResponse((Response) res);
                    }

                    protected Response doFeedbackRequest(Void... params) {
                        // Stays null if building the JSON or the request throws, and the result
                        // handler reports null as a failed post.
                        Response result = null;
                        JSONObject json = new JSONObject();
                        try {
                            json.put("email", email);
                            json.put("data", feedback);
                            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), json.toString());
                            // The feedback.url system property, when set, replaces the built-in
                            // endpoint.
                            result = HttpUtils.post(System.getProperty("feedback.url", "https://feedback-api.example/api/feedback"), body);
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                        }
                        return result;
                    }

                    // The dialog is dismissed first, then a toast reports the outcome; a dialog
                    // that was closed or detached meanwhile shows nothing. The body must be JSON
                    // whose integer "code" is 0 for success. Any other code is a failure, and a
                    // parse error shows the exception's message.
                    protected void handleFeedbackResponse(Response result) {
                        super.onPostExecute(result);
                        if (getActivity() == null) return;
                        dismiss();

                        if (result == null) {
                            Toast.makeText(getActivity(), R.string.feather_feedback_posted_failure, Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // string() reads the whole body before it is closed on the next
                                // line.
                                JSONObject response = new JSONObject(result.body().string());
                                IoUtils.closeQuietly(result.body());
                                if (response.getInt("code") == 0) {
                                    Toast.makeText(getActivity(), R.string.feather_feedback_posted_success, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity(), R.string.feather_feedback_posted_failure, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }.execute(new Void[0]);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Skipped when there is no Dialog, as when the fragment is not shown as a dialog.
        if (getDialog() != null) {
            updateContainerHeight();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The screen height changes on rotation, so the tablet height is worked out again.
        updateContainerHeight();
    }

    /**
     * Sends an explicit intent to the log-collector component. A SecurityException is only
     * printed: the user sees no message and the page stays as it is.
     */
    private void collectLogs() {
        Intent intent = new Intent("aviary.intent.action.COLLECT_LOGS");
        intent.setComponent(AdobeImageIntent.getLogsCollectorComponent(getActivity()));
        try {
            getActivity().startService(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void openSurvey() {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(System.getProperty("survey.url", "https://s3.amazonaws.com/static-sites-example-prod-us-east-1/android-survey-redirect.html")));
        // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the launched activity out of the back stack and
        // the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            getActivity().startActivity(intent);
            // Set only after a successful start, so a failed launch leaves the survey button
            // available next time.
            surveyOpened = true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), R.string.feather_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    private void openStoreListing() {
        String packageName = getActivity().getPackageName();
        // The market URI names this app's own package, so the store opens its listing.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));

        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Log.d("FeedBackDialog", "intent: " + intent.getData());

        try {
            getActivity().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // if there's no Google Play installed then we display a ToastMessage
            // since there's nothing else we can do about it
            Toast.makeText(getActivity(), R.string.feather_activity_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * On tablets only, sets the root view height to a fraction of the screen height. For example,
     * 1920 px with a fraction of 0.5 gives 960. The multiply-assign casts the float product back
     * to int, truncating it.
     */
    private void updateContainerHeight() {
        if (DeviceUtils.isTablet(getActivity())) {
            Resources res = getResources();
            int height = res.getDisplayMetrics().heightPixels;
            // A base and parent base of 1 make getFraction return the resource's fraction
            // unscaled, whether it is written as % or %p.
            height *= res.getFraction(R.dimen.com_adobe_image_editor_store_container_height, 1, 1);
            if (getView() != null) {
                getView().getLayoutParams().height = height;
            }
        }
    }

    /**
     * The probe runs on an io thread (subscribeOn) and its result arrives on the main thread
     * (observeOn). A probe that takes longer than 500 ms fails with a timeout and goes to
     * FeedbackErrorAction. The subscription ends when the view is destroyed.
     */
    private void loadSurvey() {

        Log.i("FeedBackDialog", "loadSurvey");

        // Emits one Boolean: true when the survey URL answers HTTP 200 and false for any other
        // status. URL and I/O failures go to onError instead.
        Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(Subscriber<? super Boolean> subscriber) {
                Log.d("FeedBackDialog", "loadSurvey::call");
                URL url;
                try {
                    // Uses the same property and default as openSurvey, so the probe checks the
                    // page that would be opened.
                    url = new URL(System.getProperty("survey.url", "https://s3.amazonaws.com/static-sites-example-prod-us-east-1/android-survey-redirect.html"));
                } catch (MalformedURLException e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                    return;
                }
                HttpURLConnection connection = null;
                int response;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    response = connection.getResponseCode();

                } catch (IOException e) {
                    if (!subscriber.isUnsubscribed()) subscriber.onError(e);
                    return;
                } finally {
                    // The finally block disconnects on both the success path and the error return.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }


                // Like the error paths above, nothing is delivered once the subscriber has
                // unsubscribed, for example after the view was destroyed.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(response == HttpURLConnection.HTTP_OK);
                    subscriber.onCompleted();
                }
            }
        })
            .timeout(500L, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .compose(bindUntilEvent(FragmentEvent.DESTROY_VIEW))
            .subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean reachable) {
                    // Only success marks the survey as loaded, so later instances skip the probe.
                    // Unlike the restored path in onViewCreated, this update is animated and does
                    // not consult surveyOpened.
                    surveyLoaded = true;
                    surveyReachable = reachable;
                    updateSurveyView(surveyReachable, true);
                }
            }, FeedbackErrorAction.create(this));
    }

    /**
     * Resets surveyLoaded so that the next view creation probes again, and hides the survey button
     * without animation. It is reached through FeedbackErrorAction for URL, I/O and timeout
     * errors.
     */
    void onSurveyLoadError(Throwable throwable) {
        surveyLoaded = false;
        updateSurveyView(false, false);
    }


    /**
     * Works on the survey switcher ViewAnimator02, not the page switcher field that the local
     * shadows. INVISIBLE keeps the space laid out. Without animation, the first-view and in/out
     * animations are removed so the state appears at once.
     */
    private void updateSurveyView(boolean reachable, boolean animate) {
        View view = getView();
        if (view != null) {
            ViewAnimator flipper = (ViewAnimator) view.findViewById(R.id.ViewAnimator02);
            flipper.setVisibility(reachable ? View.VISIBLE : View.INVISIBLE);
            if (!animate) {
                flipper.setAnimateFirstView(false);
                flipper.setInAnimation(null);
                flipper.setOutAnimation(null);
            }
            if (reachable) {
                // Child 1 holds button 07 and its listener is set here, so survey clicks reach
                // onClick only after a reachable result.
                flipper.setDisplayedChild(1);
                flipper.findViewById(R.id.AppCompatButton07).setOnClickListener(this);
            } else {
                flipper.setDisplayedChild(0);
            }
        }
    }
}
