// Stand-in for the cocos2d-x engine activity: a plain Activity with a FrameLayout content view and its own GL queue thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Cocos2dxActivity extends Activity {

	private ExecutorService glQueue = null;
	private int keydownDelay = 0;
	private long lastKeydownTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty FrameLayout; cocos2d-x also adds its GL surface view here.
		setContentView(new FrameLayout(this));
	}

	/** Runs the runnable on this activity's GL thread, one at a time in the order given. */
	public synchronized void runOnGLThread(Runnable runnable) {
		if (glQueue == null) {
			glQueue = Executors.newSingleThreadExecutor(new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "GLThread");
					t.setDaemon(true);
					return t;
				}
			});
		}
		// A daemon thread without GL context runs it; cocos2d-x queues it on the render thread.
		glQueue.execute(runnable);
	}

	/** A key pressed within delay ms of the last accepted one is consumed. */
	public void setKeydownDelay(int delay) {
		keydownDelay = delay;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long now = SystemClock.uptimeMillis();
		if (lastKeydownTime != 0 && now - lastKeydownTime < keydownDelay)
			return true;
		lastKeydownTime = now;
		return super.onKeyDown(keyCode, event);
	}

	public void showDialog(final String title, final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(Cocos2dxActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton("OK", null).show();
			}
		});
	}
}
