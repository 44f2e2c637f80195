/*
 * Starts the host with Robolectric and checks that it shows a bitmap and its four entry buttons,
 * visible and labelled in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostActivityTest {

    @Test
    public void startsWithItsImageAndFourEntries() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();

        ImageView image = (ImageView) host.findViewById(R.id.image);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // The two arrays are paired by index. Every entry must be visible before any panel opens.
        int[] entries = {R.id.adjust_entry, R.id.perspective_entry, R.id.feedback_entry, R.id.sign_in_entry};
        String[] labels = {"Adjust", "Perspective", "Feedback", "Sign in"};
        for (int i = 0; i < entries.length; i++) {
            Button entry = (Button) host.findViewById(entries[i]);
            assertEquals(View.VISIBLE, entry.getVisibility());
            assertEquals(labels[i], entry.getText().toString());
        }
    }
}
