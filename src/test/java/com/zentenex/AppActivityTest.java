/*
 * Builds the launcher activity from the manifest with no native-call shadows, and checks that
 * AppApplication is the application, that the screen is kept on and that the channel id reads
 * huawei.
 */
package com.zentenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.ls.gamebox.GBActivity;
import com.zentenex.game.huawei.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does: the manifest's application, then the launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void startsFromTheManifest() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertTrue(activity.getApplication() instanceof AppApplication);
		// The window flags form a bit mask, so a non-zero AND shows that the keep-screen-on bit is
		// set.
		assertNotEquals(0, activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertEquals("huawei", GBActivity.getChannelId());
	}
}
