/*
 * Shows a sign-in or sign-up prompt as a DialogFragment, configured by a LoginOptions parcelable
 * and a UI bundle from Builder. show2 posts a ShowLoginDialogTask to a shared Handler 300 ms
 * later, and that task calls showDialogNow, which replaces any fragment tagged "dialog". onCreate
 * reads both bundles from the arguments, onViewCreated binds the title, HTML text and images, and
 * onActivityCreated waits for the host's billing service before setup. The host activity must
 * implement BillingServiceHost. Each button passes the options to that service and then dismisses
 * the dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.adobe.android.common.log.LoggerFactory;
import com.adobe.creativesdk.aviary.AdobeImageBillingService;
import com.adobe.creativesdk.aviary.internal.tracking.AdobeImageAnalyticsTracker;


public class LoginDialog extends BaseDialogFragment implements View.OnClickListener
{

    /**
     * Created when the class is initialised, so it posts to the looper of that thread; every show2
     * call shares it.
     */
    private static final Handler handler = new Handler();
    private final LoggerFactory.c logger;
    private LoginOptions options;
    private String message;
    private String packName;
    private String adobeIdMessage;
    private AdobeImageAnalyticsTracker analyticsTracker;
    private TextView titleView;
    private TextView messageView;
    private ImageView imageView;
    private ImageView image2View;
    private Button loginButton;
    private Button signUpButton;
    /**
     * The bundle from Builder.build; onCreate and onViewCreated read its resource ids.
     */
    private Bundle uiOptions;

    public LoginDialog()
    {
        logger = LoggerFactory.a("LoginDialog");
    }

    /**
     * Returns at once; the dialog appears about 300 ms later, when the handler runs the task.
     */
    public static void show2(HostActivity host, LoginOptions options, Bundle uiOptions)
    {

        handler.postDelayed(ShowLoginDialogTask.create(options, uiOptions, host), 300L);
    }

    // replaces any dialog already shown under the same tag
    static void showDialogNow(LoginOptions options, Bundle uiOptions, HostActivity host)
    {
        LoginDialog fragment = newInstance(options, uiOptions);
        FragmentTransaction ft = host.getSupportFragmentManager().beginTransaction();
        Fragment prev = host.getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null)
        {
            ft.remove(prev);
        }
        // show adds the fragment and commits the removal and the add in one transaction.
        fragment.show(ft, "dialog");
    }

    private static LoginDialog newInstance(LoginOptions options, Bundle uiOptions)
    {
        Bundle args = new Bundle();
        // Kept in the arguments so both values survive when the fragment is re-created.
        args.putParcelable("options", options);
        args.putBundle("ui-options", uiOptions);

        LoginDialog fragment = new LoginDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        analyticsTracker = AdobeImageAnalyticsTracker.a(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Expects the keys written by newInstance; ui-options must be present because getInt is
        // called on it below.
        Bundle args = getArguments();
        options = args.getParcelable("options");
        uiOptions = args.getBundle("ui-options");
        message = options.getString("message");
        adobeIdMessage = options.getEventName("adobeid_message");
        packName = options.getPackIdentifier();
        // A styleId of 0, the value Builder.build writes, selects the default promo theme.
        if (uiOptions.getInt("styleId", 0) != 0)
        {
            setStyle(STYLE_NO_FRAME, uiOptions.getInt("styleId"));
        } else
        {
            setStyle(STYLE_NO_FRAME, R.style.AdobeImageBaseTheme_Promo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.com_adobe_image_login_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        logger.c("onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.AdobeTextView17);
        messageView = (TextView) view.findViewById(R.id.AdobeTextView18);
        imageView = (ImageView) view.findViewById(R.id.ImageView06);
        image2View = (ImageView) view.findViewById(R.id.ImageView07);
        loginButton = (Button) view.findViewById(R.id.AppCompatButton01);
        signUpButton = (Button) view.findViewById(R.id.AppCompatButton02);
        loginButton.setOnClickListener(this);
        signUpButton.setOnClickListener(this);
        // Builder guarantees non-zero title, text and image ids. image2 may be 0.
        bindContent(uiOptions.getInt("titleId"), uiOptions.getInt("textId"), uiOptions.getInt("imageId"),
                    uiOptions.getInt("image2Id"));


        // The opened event carries the pack only when both pack and message are non-empty; with an
        // empty message no event is sent.
        if (!TextUtils.isEmpty(packName) && !TextUtils.isEmpty(message))
        {
            analyticsTracker.a(adobeIdMessage + ": opened", "from", message, "pack", packName);

        } else if (!TextUtils.isEmpty(message))
        {
            analyticsTracker.a(adobeIdMessage + ": opened", "from", message);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        logger.c("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        // If the service is already connected, setup finishes now. Otherwise it waits for the
        // host's observable, whose value or error is forwarded through LoginServiceReadyAction or
        // LoginErrorAction.
        if (isServiceConnected())
            onSetupDone();
        else
        {
            logger.d("content service not connected");
            ((BillingServiceHost) getActivity()).observeBillingService().compose(this.<AdobeImageBillingService>bindToLifecycle()).subscribe(LoginServiceReadyAction.create(this), LoginErrorAction.create(this));
        }
    }

    void onServiceConnected(AdobeImageBillingService contentService)
    {
        // The observable may emit after the fragment has left its activity; setup is skipped in
        // that case.
        if (getActivity() != null && isAdded() && !isDetached())
        {
            onSetupDone();
        }
    }

    void onSetupFailed(Throwable e)
    {
        // As with success, a failure that comes after this fragment has been detached is skipped.
        if (getActivity() != null && isAdded() && !isDetached())
        {
            showError(e);
        }
    }


    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        if (!TextUtils.isEmpty(packName))
        {
            analyticsTracker.a(adobeIdMessage + ": cancelled", "pack", packName);

        } else
        {
            analyticsTracker.a(adobeIdMessage + ": cancelled");
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    /**
     * Reached from onActivityCreated when the service is already connected, or from
     * onServiceConnected once it connects.
     */
    public void onSetupDone()
    {
        logger.c("onSetupDone");
    }

    /**
     * Shows the throwable's message, or a fixed text for null, then closes.
     * dismissAllowingStateLoss avoids the IllegalStateException that dismiss can raise after the
     * activity has saved its state.
     */
    private void showError(Throwable e)
    {
        logger.e("Failed to setup");
        if (e != null)
        {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } else
        {
            Toast.makeText(getActivity(), "Woops, an error occurred, please try again later!", Toast.LENGTH_SHORT).show();
        }
        dismissAllowingStateLoss();
    }

    /**
     * The title and text ids must name real resources. The text is parsed as HTML and made
     * scrollable so long copy fits, and image2View is made visible only for a non-zero id.
     */
    private void bindContent(int title, int message, int image, int image2)
    {
        titleView.setText(title);
        String body = getString(message);
        messageView.setText(Html.fromHtml(body));
        messageView.setMovementMethod(new ScrollingMovementMethod());
        imageView.setImageResource(image);
        if (image2 != 0)
        {
            image2View.setImageResource(image2);
            image2View.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        // The request is made before dismissing, while getActivity still returns the host that
        // getBillingService casts.
        if (id == loginButton.getId())
        {
            getBillingService().requestLogin(options);
            if (!TextUtils.isEmpty(packName))
            {
                analyticsTracker.a(adobeIdMessage + ": succeeded", "action", "signin", "pack", packName);
            } else
            {
                analyticsTracker.a(adobeIdMessage + ": succeeded", "action", "signin");
            }
            dismissAllowingStateLoss();
        } else if (id == signUpButton.getId())
        {
            getBillingService().requestSignUp(options);
            if (!TextUtils.isEmpty(packName))
            {
                analyticsTracker.a(adobeIdMessage + ": succeeded", "action", "signup", "pack", packName);

            } else
            {
                analyticsTracker.a(adobeIdMessage + ": succeeded", "action", "signup");
            }
            dismissAllowingStateLoss();
        }
    }


    /**
     * Both helpers cast the current activity, so they need an attached host that implements
     * BillingServiceHost.
     */
    AdobeImageBillingService getBillingService()
    {
        return ((BillingServiceHost) getActivity()).getBillingService();
    }

    boolean isServiceConnected()
    {
        return ((BillingServiceHost) getActivity()).isBillingServiceConnected();
    }

    /**
     * Collects resource ids for the UI bundle. build rejects a missing image, title or text, while
     * image2 and style may stay 0.
     */
    public static class Builder
    {
        private int imageId = 0;
        private int image2Id = 0;
        private int titleId = 0;
        private int textId = 0;
        private int styleId = 0;

        public LoginDialog.Builder setImageId(int imageId)
        {
            this.imageId = imageId;
            return this;
        }

        public LoginDialog.Builder setImage2Id(int image2Id)
        {
            this.image2Id = image2Id;
            return this;
        }

        public LoginDialog.Builder setTitleId(int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public LoginDialog.Builder setTextId(int textId)
        {
            this.textId = textId;
            return this;
        }


        public Bundle build()
        {

            if (imageId == 0)
            {
                throw new IllegalArgumentException("Must specify an Image");
            }
            if (titleId == 0)
            {
                throw new IllegalArgumentException("Must specify a Title");
            }
            if (textId == 0)
            {
                throw new IllegalArgumentException("Must specify a Text");
            }

            // These keys match the ones read in onCreate and onViewCreated.
            Bundle arg = new Bundle();
            arg.putInt("imageId", imageId);
            arg.putInt("image2Id", image2Id);
            arg.putInt("titleId", titleId);
            arg.putInt("textId", textId);
            arg.putInt("styleId", styleId);

            return arg;
        }
    }
}
