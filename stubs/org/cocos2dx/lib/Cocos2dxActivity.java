/*
 * Stand-in for the Cocos2d-x engine's activity, which cannot run here: a plain Activity. There is
 * no GL thread, so runOnGLThread runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	public void runOnGLThread(final Runnable runnable) {
		runnable.run();
	}
}
