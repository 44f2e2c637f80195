/*
 * Starts the feedback server on port 0 and sets its feedback and survey URLs as system properties
 * before the activity is built. It then draws the decor view into an ARGB bitmap and writes it as
 * a PNG. The finally block stops the server even if start-up, drawing or writing fails.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.FeedbackServer;

/**
 * Starts the program: the feedback stand-in server on a free port, then HostActivity, whose window
 * is saved to target/host.png. Run with mvn -B test -Dtest=StartHost.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartHost {

    @Test
    public void start() throws Exception {
        FeedbackServer server = FeedbackServer.start(0);
        System.setProperty("feedback.url", server.feedbackUrl());
        System.setProperty("survey.url", server.surveyUrl());
        try {
            HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
            // Runs the tasks posted during setup, so the drawn window shows their effects.
            shadowOf(Looper.getMainLooper()).idle();
            View window = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/host.png")) {
                // PNG is lossless, so the quality of 100 does not change the output.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            server.stop();
        }
    }
}
