/*
 * Shows FancyToast messages and checks the view each one carries: its text, and which icon views
 * are visible for a given type and icon flag. Each call shows a new toast, and Robolectric's toast
 * shadow reads back the latest one. The checks after each show therefore look at that toast only.
 */
package com.valledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrodex.jianrpg2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FancyToastTest {

    @Test
    public void showsTheTextWithTheTypesLookAndTheOptionalIcon() {
        // Type 4 with the icon flag on is expected to show imageView4.
        FancyToast.makeFancyToast(RuntimeEnvironment.getApplication(), "宝箱", Toast.LENGTH_SHORT, 4, true).show();
        View view = ShadowToast.getLatestToast().getView();
        assertEquals("宝箱", ((TextView) view.findViewById(R.id.toast_text)).getText().toString());
        assertTrue(view.findViewById(R.id.imageView4).getVisibility() == View.VISIBLE);

        // Type 5 with the flag off and an empty text: both toast_icon and imageView4 are expected
        // to be hidden.
        FancyToast.makeFancyToast(RuntimeEnvironment.getApplication(), "", Toast.LENGTH_SHORT, 5, false).show();
        view = ShadowToast.getLatestToast().getView();
        assertFalse(view.findViewById(R.id.toast_icon).getVisibility() == View.VISIBLE);
        assertFalse(view.findViewById(R.id.imageView4).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theSuccessAndErrorTypesShowTheirTextThoughTheirColoursAreHidden() {
        // Only the text is checked for the success and error types.
        FancyToast.makeFancyToast(RuntimeEnvironment.getApplication(), "发财", Toast.LENGTH_SHORT, FancyToast.TYPE_SUCCESS, false).show();
        assertEquals("发财", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
        FancyToast.makeFancyToast(RuntimeEnvironment.getApplication(), "败", Toast.LENGTH_SHORT, FancyToast.TYPE_ERROR, false).show();
        assertEquals("败", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
    }
}
