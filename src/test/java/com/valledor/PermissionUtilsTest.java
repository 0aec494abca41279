/*
 * Checks PermissionUtils.requestPermissions and PermissionFragment together with the refusals
 * PolicyManager remembers. A request first drops permissions already granted from the list it is
 * given, then explains the rest in a rationale fragment. Once the system reports a refusal,
 * PolicyManager keeps it, and a later request for that permission goes straight to the system. The
 * fragment path is checked on its own, by adding the fragment with its arguments and feeding it a
 * refusal.
 */
package com.valledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dalrodex.jianrpg2.activity.StartScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one item per permission, with the permission set as its summary; the first test
     * expects to read it back through getName.
     */
    private static List<ScopedItem> items(String... permissions) {
        List<ScopedItem> items = new ArrayList<>();
        for (String permission : permissions) {
            ScopedItem item = new ScopedItem();
            item.setSummary(permission);
            items.add(item);
        }
        return items;
    }

    @Test
    public void grantedPermissionsLeaveTheListAndTheRestIsExplainedFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only p.c is left ungranted, so the list is expected to shrink to it and the rationale to
        // be shown for it alone.
        shadowOf(app).grantPermissions("p.a", "p.b");
        List<ScopedItem> items = items("p.a", "p.b", "p.c");
        PermissionUtils.requestPermissions(activity, "", 125, items, "p.a", "p.b", "p.c");
        ShadowLooper.idleMainLooper();
        assertEquals(1, items.size());
        assertEquals("p.c", items.get(0).getName());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("RationaleDialogFragment"));
    }

    @Test
    public void aRefusalIsRememberedSoTheNextRequestGoesStraightToTheSystem() {
        StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        PermissionUtils.requestPermissions(activity, "", 125, items("p.c"), "p.c");
        // A request alone marks nothing; only the refusal reported back to the activity does.
        assertFalse(PolicyManager.getInstance().isPermissionRequested(app, "p.c"));
        activity.onRequestPermissionsResult(125, new String[] {"p.c"}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(PolicyManager.getInstance().isPermissionRequested(app, "p.c"));

        // Now that p.c is known as refused, the request is expected to reach the system directly,
        // where Robolectric records it.
        PermissionUtils.requestPermissions(activity, "", 125, items("p.c"), "p.c");
        assertEquals("p.c", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void theFragmentHandsTheAnswerToItsActivity() {
        StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        Bundle args = new Bundle();
        // The fragment reads the permissions under "permissions" and the request code under
        // "request".
        args.putStringArrayList("permissions", new ArrayList<>(Arrays.asList("p.d")));
        args.putInt("request", 125);
        PermissionFragment fragment = new PermissionFragment();
        fragment.setArguments(args);
        // commitNow attaches the fragment at once, so it has its activity when the result arrives.
        activity.getFragmentManager().beginTransaction().add(fragment, "permissions").commitNow();
        fragment.onRequestPermissionsResult(125, new String[] {"p.d"}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(PolicyManager.getInstance().isPermissionRequested(app, "p.d"));
    }
}
