/*
 * Drives the Adjust panel through the host activity under Robolectric and checks what it applies.
 * Tests move the slider, confirm or cancel, then read results from the host's HostActivity log
 * line and from the panel's dirty state. One test passes the saved state through a Parcel to mimic
 * recreation, and one checks AdjustValues directly.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewFlipper;

import com.adobe.creativesdk.aviary.widget.IntensitySliderView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdjustPanelTest {

    @Test
    public void adjustsTwoToolsAndApplies() {
        HostActivity host = Ui.start();
        host.findViewById(R.id.adjust_entry).performClick();
        Ui.idle(0);
        assertEquals("Adjust", host.getTitle().toString());
        // Ten tools are listed, although AdjustValues holds eleven slots, as the last test shows.
        assertEquals(10, ((RecyclerView) host.findViewById(R.id.RecyclerView07)).getAdapter().getItemCount());
        IntensitySliderView slider = Ui.slider(host);

        Ui.pickTool(host, 0);
        assertEquals("Brightness", host.getTitle().toString());
        // The assertions below compare against the returned value, not against the requested 40.
        int brightness = Ui.drag(slider, 40, -100, 100);
        Ui.confirm(slider);
        Ui.pickTool(host, 1);
        int contrast = Ui.drag(slider, -20, -100, 100);
        Ui.confirm(slider);
        // Tool 2 is moved and then cancelled, so its key must be absent from the options and its
        // number zero in the action.
        Ui.pickTool(host, 2);
        Ui.drag(slider, 60, -100, 100);
        Ui.cancel(slider);
        host.findViewById(R.id.apply).performClick();
        Ui.idle(0);

        List<String> applied = Ui.logs("HostActivity");
        assertEquals(1, applied.size());
        // The options bundle prints before the actions. Cutting at the first "}]" keeps only the
        // bundle part, so text in the actions cannot satisfy these checks.
        String options = applied.get(0).substring(0, applied.get(0).indexOf("}]"));
        assertTrue(options, options.contains("brightness=" + brightness) && options.contains("contrast=" + contrast));
        assertFalse(options, options.contains("exposure"));
        // In the executeAdjust action, brightness is the first of ten numbers and contrast the
        // third; every other number, including the cancelled tool's, is 0.
        assertTrue(applied.get(0), applied.get(0).endsWith("actions [executeAdjust[" + brightness + ", 0, " + contrast + ", 0, 0, 0, 0, 0, 0, 0]]"));
        // Applying closes the panel: the field is cleared and the entries show again.
        assertNull(host.panel);
        assertEquals(View.VISIBLE, host.findViewById(R.id.entries).getVisibility());
    }

    @Test
    public void cancelAndBackPutBackTheOpenedValue() {
        HostActivity host = Ui.start();
        host.findViewById(R.id.adjust_entry).performClick();
        Ui.idle(0);
        IntensitySliderView slider = Ui.slider(host);
        ViewFlipper flipper = (ViewFlipper) host.findViewById(R.id.ViewFlipper02);

        Ui.pickTool(host, 0);
        Ui.drag(slider, 50, -100, 100);
        // Moving the slider marks the panel dirty. Cancelling puts brightness, the only changed
        // value, back to 0, so the panel is clean again.
        assertTrue(host.panel.isDirty());
        Ui.cancel(slider);
        assertFalse("every value is back at 0", host.panel.isDirty());

        Ui.pickTool(host, 0);
        int kept = Ui.drag(slider, 50, -100, 100);
        Ui.confirm(slider);
        Ui.pickTool(host, 0);
        // The second drag must land elsewhere; otherwise, seeing kept again after back would prove
        // nothing.
        assertNotEquals(kept, Ui.drag(slider, -50, -100, 100));
        // Back with the slider open acts like cancel: the flipper returns to the tool list (child
        // 0) and brightness keeps the confirmed value.
        host.onBackPressed();
        assertEquals(0, flipper.getDisplayedChild());
        Ui.pickTool(host, 0);
        assertEquals(kept, slider.getProgress());

        // The first back leaves the open slider and the second leaves the panel. No applied line
        // is logged because the panel closed without applying.
        host.onBackPressed();
        host.onBackPressed();
        assertNull("Back on the list leaves the panel", host.panel);
        assertTrue(Ui.logs("HostActivity").isEmpty());
    }

    @Test
    public void rotationRestoresValuesAndTheOpenSlider() {
        Ui.start();
        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity host = controller.get();
        host.findViewById(R.id.adjust_entry).performClick();
        Ui.idle(0);
        Ui.pickTool(host, 0);
        int brightness = Ui.drag(Ui.slider(host), 30, -100, 100);
        Ui.confirm(Ui.slider(host));
        Ui.pickTool(host, 4);
        int saturation = Ui.drag(Ui.slider(host), -40, -100, 100);

        // Writing the saved bundle into a Parcel and reading it back forces every stored value
        // through its Parcelable code, as a real recreation would.
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(saved);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(HostActivity.class.getClassLoader());
        // The new activity must reopen the panel on its own from the restored keys.
        HostActivity rotated = Robolectric.buildActivity(HostActivity.class).setup(restored).get();
        Ui.idle(0);

        // The slider that was open and unconfirmed at save time comes back on saturation (flipper
        // child 1) with its unconfirmed value.
        assertEquals("Saturation", rotated.getTitle().toString());
        assertEquals(1, ((ViewFlipper) rotated.findViewById(R.id.ViewFlipper02)).getDisplayedChild());
        assertEquals(saturation, Ui.slider(rotated).getProgress());
        Ui.confirm(Ui.slider(rotated));
        rotated.findViewById(R.id.apply).performClick();
        Ui.idle(0);
        String applied = Ui.logs("HostActivity").get(0);
        // Brightness, confirmed before the save, and saturation, confirmed after it, both reach
        // the applied options.
        assertTrue(applied, applied.contains("brightness=" + brightness) && applied.contains("saturation=" + saturation));
    }

    @Test
    public void valuesCountAToolAsModifiedWhenItIsNotZero() {
        AdjustPanel.AdjustValues values = new AdjustPanel.AdjustValues();
        assertFalse(values.hasAnyChange());
        // Slot 10 lies past the ten listed tools, yet it counts for hasAnyChange and isModified,
        // and getToolKey gives it "fade", like slot 9.
        values.setValue(10, -3);
        assertTrue("the unlisted last slot counts too", values.hasAnyChange());
        assertTrue(values.isModified(10));
        assertFalse(values.isModified(0));
        assertEquals(11, values.getValueCount());
        String[] keys = {"brightness", "contrast", "exposure", "warmth", "saturation", "shadows", "highlights", "vibrance", "tint", "fade", "fade"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], values.getToolKey(i));
        }
    }
}
