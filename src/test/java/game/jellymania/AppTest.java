/*
 * Base of the Robolectric tests: before every test, resetProgram nulls the singleton holders and
 * starts GameServer. launch then runs SplashActivity until it starts an activity, and builds
 * JellyMania from that very intent. JUnit runs this class's @Before before a subclass's, so
 * subclass setup such as setMeta lands after the reset and before launch. waitFor is the polling
 * loop every test uses to let main-looper and background work finish.
 */
package game.jellymania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;


import com.evsara.apphelper.AppBaseActivity;
import com.evsara.apphelper.SNSGameHelper;
import com.evsara.apphelper.SplashActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.GameLibrary;
import stubs.server.GameServer;

/**
 * Starts the program as the launcher does: the stand-in game server, SplashActivity and its load
 * chain, then the game activity it opens. Static singletons of the game layer are cleared before
 * each test, so each test starts a fresh program in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Singleton holders of the game layer and its SDKs that a new program start must not see. */
	private static final String[] SINGLETONS = {
		"com.evsara.apphelper.SNSGameHelper", "com.evsara.apphelper.AppBaseActivity",
		"com.evsara.snsutils.SNSServerHelper", "com.evsara.snsutils.SNSConfigManager",
		"com.evsara.snsutils.PackageType", "com.evsara.snsutils.WeiXinHelper",
		"com.evsara.snsutils.SNSFacebookHelper", "com.evsara.snsutils.SNSFriendMultiReqsHelper",
		"com.evsara.snsutils.SNSGoogleBillingHelper", "com.evsara.snsutils.SNSMultiIAPBillingHelper",
		"com.evsara.snsutils.SNSMaxisBillingHelper", "com.evsara.snsutils.SNSParbatThaiBillingHelper",
		"com.evsara.snsutils.SNSKakaoHelper", "com.evsara.snsutils.SNSFlurryHelper",
		"com.evsara.snsutils.SNSAmazonAdsHelper", "com.evsara.snsutils.SNSAdxHelper",
		"com.evsara.snsutils.SNSiOmniataHelper", "com.evsara.snsutils.SNSAvocadoHelper",
		"com.evsara.snsutils.SNSCYPayHelper", "com.evsara.snsutils.BubbleServiceHelper",
		"com.evsara.snsutils.SNSLoadItemsRequest", "com.evsara.snsutils.SNSNoticeInfoRequest",
		"com.evsara.snsutils.SNSPromotionViewController", "com.prinevia.paysdk.pay.PrineVia",
		"com.prinevia.sdk.AppConfig", "com.prinevia.sdk.RecordManager",
	};

	protected ActivityController<SplashActivity> splash;
	protected ActivityController<JellyMania> game;

	@Before
	public void resetProgram() throws Exception {
		// Classes absent from the classpath are skipped, so one list serves every build.
		for (String name : SINGLETONS) {
			Class<?> cls;
			try {
				cls = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			for (Field f : cls.getDeclaredFields()) {
				int m = f.getModifiers();
				// Only static, non-final object fields are cleared, and only those whose type is
				// the class itself or that are named gameActivity. Other statics, primitives
				// included, keep their values.
				if (Modifier.isStatic(m) && !Modifier.isFinal(m) && !f.getType().isPrimitive()
						&& (f.getType() == cls || f.getName().equals("gameActivity"))) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		// This field is primitive, so the loop above never resets it; it is set to 0 here
		// directly.
		setStatic("com.evsara.snsutils.SNSConfigManager", "PLATFORM_CURRENT", 0);
		// an installed package is signed; the game activity logs its key hash
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("game.jellymania").signatures = new Signature[] { new Signature("00ff") };
		// Started before every test, ahead of any launch.
		GameServer.start();
	}

	@After
	public void stopProgram() {
		// game stays null when a test never called launch.
		if (game != null)
			game.pause().stop().destroy();
	}

	protected static void setStatic(String cls, String field, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** Sets a manifest meta-data value before the program starts (package type and the like). */
	protected static void setMeta(String key, Object value) throws Exception {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		ApplicationInfo ai = shadowOf(pm).getInternalMutablePackageInfo("game.jellymania").applicationInfo;
		// Integers are stored with putInt; any other value is cast to String, so another type
		// throws ClassCastException.
		if (value instanceof Integer)
			ai.metaData.putInt(key, (Integer) value);
		else
			ai.metaData.putString(key, (String) value);
	}

	/** Runs the main looper, and waits for the background threads, until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// The deadline is 15 seconds of wall time; after that the test fails and names what it
		// waited for.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The main looper is idled before every check, so callbacks posted by background
			// threads run before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				// The short sleep gives background threads time to post their results between
				// checks.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches the program from the launcher and returns the game activity it reached. */
	protected JellyMania launch() {
		splash = Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// The array carries the intent out of the lambda; the wait ends when the splash chain
		// starts its next activity.
		waitFor("the game activity", () -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
		game = Robolectric.buildActivity(JellyMania.class, next[0]).setup();
		return game.get();
	}

	protected static SNSGameHelper helper() {
		return SNSGameHelper.getHelper();
	}

	/** A value of the native game's state table. */
	protected static String value(String key) {
		return GameLibrary.getGameValue(key);
	}

	/** A number of the native game's state table, 0 when unset. */
	protected static int count(String key) {
		String v = value(key);
		// A stored value that is not a number throws NumberFormatException.
		return v == null ? 0 : Integer.parseInt(v);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AppBaseActivity running() {
		return AppBaseActivity.gameActivity;
	}
}
