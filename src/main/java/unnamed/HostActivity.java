/*
 * Runs the host screen. It draws a fixed image and shows it, then lets the user open one editing
 * panel at a time over it; an applied non-null bitmap replaces the image. While a panel is open,
 * the entry buttons are hidden and Apply is shown, and closing the panel reverses that. The open
 * panel's tool and save state go into the instance state, so a recreated activity reopens that
 * panel. The activity also provides the billing service that dialogs reach through
 * BillingServiceHost, and marks it connected once it is observed.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.adobe.creativesdk.aviary.AdobeImageBillingService;
import com.adobe.creativesdk.aviary.opengl.AviaryGLTextureView;
import com.adobe.creativesdk.aviary.panels.AbstractPanel;

import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The start: does the host editor's part. It shows an image, opens the Adjust and Perspective
 * panels over it and shows the result they apply, and opens the feedback dialog and the sign-in
 * prompt.
 */
public class HostActivity extends AppCompatActivity implements BillingServiceHost {

    /**
     * Bundle keys under which onSaveInstanceState stores the open panel's enum name and its save
     * state; onCreate reads both back.
     */
    private static final String PANEL = "panel";
    private static final String PANEL_STATE = "panel-state";

    /**
     * Created with the activity, so getBillingService returns this same instance even before
     * observeBillingService marks it connected.
     */
    private final AdobeImageBillingService billingService = new AdobeImageBillingService();
    /**
     * Stays false until a subscription to observeBillingService runs its callable.
     */
    private boolean billingServiceConnected;
    private AviaryGLTextureView imageView;
    private ViewGroup panelContainer;
    private View entries;
    private View applyButton;
    /**
     * The current image. Each panel works on a mutable copy, so this field changes only when a
     * panel applies a non-null bitmap.
     */
    private Bitmap image;
    /**
     * Tool of the open panel, used to save its name and to label the applied log line.
     */
    private PanelConfig panelConfig;
    /**
     * Null when no panel is open; onBackPressed and onSaveInstanceState branch on that. It is
     * package-private, so code in the same package can check it.
     */
    AbstractPanel panel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host);
        imageView = (AviaryGLTextureView) findViewById(R.id.image);
        panelContainer = (ViewGroup) findViewById(R.id.panel_container);
        entries = findViewById(R.id.entries);
        applyButton = findViewById(R.id.apply);
        // Drawn before any listener is set, so openPanel always has an image to copy.
        image = drawImage();
        imageView.setImageBitmap(image);

        findViewById(R.id.adjust_entry).setOnClickListener(v -> openPanel(PanelConfig.ADJUST, null));
        findViewById(R.id.perspective_entry).setOnClickListener(v -> openPanel(PanelConfig.PERSPECTIVE, null));
        findViewById(R.id.feedback_entry).setOnClickListener(v -> new FeedbackDialog().show(getSupportFragmentManager(), "feedback"));
        findViewById(R.id.sign_in_entry).setOnClickListener(v -> signIn());
        // openPanel shows this button and closePanel hides it, so a click expects panel to be set.
        applyButton.setOnClickListener(v -> panel.apply());

        // The key is present only if a panel was open at save time, because onSaveInstanceState
        // writes it only then.
        if (savedInstanceState != null && savedInstanceState.containsKey(PANEL)) {
            openPanel(PanelConfig.valueOf(savedInstanceState.getString(PANEL)),
                    savedInstanceState.<AbstractPanel.PanelSaveState>getParcelable(PANEL_STATE));
        }
    }

    /**
     * Each opening builds a new session with no accent colours, so c() is false. ADJUST gets an
     * AdjustPanel and any other tool a PerspectivePanel. The entries are swapped for Apply, and
     * the panel opens on a mutable ARGB_8888 copy, so its edits leave image untouched until
     * applied. A null state opens the panel fresh; a saved state restores it.
     */
    void openPanel(PanelConfig config, AbstractPanel.PanelSaveState state) {
        EditorSession session = new EditorSession(imageView);
        panelConfig = config;
        panel = config == PanelConfig.ADJUST ? new AdjustPanel(session, config) : new PerspectivePanel(session, config);
        entries.setVisibility(View.GONE);
        applyButton.setVisibility(View.VISIBLE);
        panel.open(panelContainer, image.copy(Bitmap.Config.ARGB_8888, true), state, this::onPanelApplied);
    }

    /**
     * Logs the tool, options and actions under the HostActivity tag and keeps a non-null bitmap as
     * the new image before closing the panel. The tests parse this log line, so its format matters
     * to them.
     */
    void onPanelApplied(Bitmap bitmap, Bundle options, List<?> actions) {
        Log.i("HostActivity", "applied " + panelConfig + ": " + options + ", actions " + actions);
        if (bitmap != null) {
            image = bitmap;
        }
        closePanel();
    }

    /**
     * Closes the panel before clearing the field. It then shows the possibly replaced image and
     * resets the title, which the panel sets while it is open.
     */
    private void closePanel() {
        panel.close();
        panel = null;
        imageView.setImageBitmap(image);
        setTitle(R.string.app_name);
        applyButton.setVisibility(View.GONE);
        entries.setVisibility(View.VISIBLE);
    }

    /**
     * The panel gets back presses first; when it returns false, it is closed without applying, so
     * onPanelApplied is not called and nothing is logged.
     */
    @Override
    public void onBackPressed() {
        if (panel == null) {
            super.onBackPressed();
        } else if (!panel.onBackPressed()) {
            closePanel();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves nothing when no panel is open, so onCreate will not reopen one.
        if (panel != null) {
            outState.putString(PANEL, panelConfig.name());
            outState.putParcelable(PANEL_STATE, panel.createSaveState());
        }
    }

    /**
     * Passes "host" as the message extra, host_login as the event name and no pack, along with the
     * host's own image, title and text.
     */
    private void signIn() {
        Bundle extras = new Bundle();
        extras.putString("message", "host");
        LoginDialog.show2(this, new LoginOptions(extras, "host_login", null), new LoginDialog.Builder()
                .setImageId(R.drawable.host_sign_in)
                .setTitleId(R.string.host_sign_in_title)
                .setTextId(R.string.host_sign_in_text)
                .build());
    }

    @Override
    public AdobeImageBillingService getBillingService() {
        return billingService;
    }

    @Override
    public boolean isBillingServiceConnected() {
        return billingServiceConnected;
    }

    /**
     * The stand-in service connects on the next turn of the main loop, as a bound service would.
     */
    @Override
    public Observable<AdobeImageBillingService> observeBillingService() {
        // Each subscriber sets the flag again and gets the same instance; nothing sets the flag
        // back to false.
        return Observable.fromCallable(() -> {
            billingServiceConnected = true;
            return billingService;
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Draws a fixed 480 by 320 scene: a flat background, a circle of radius 45 centred at (370,
     * 80), a band over the bottom 100 rows (y 220 to 320) and a 110 by 100 rectangle with its
     * corner at (90, 140).
     */
    private static Bitmap drawImage() {
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawColor(Color.rgb(120, 180, 235));
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(370, 80, 45, paint);
        paint.setColor(Color.rgb(70, 150, 70));
        canvas.drawRect(0, 220, 480, 320, paint);
        paint.setColor(Color.rgb(150, 90, 50));
        canvas.drawRect(90, 140, 200, 240, paint);
        return bitmap;
    }
}
