package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.neusoft.neusoftsslvpn.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Host stand-in for the launcher: starts the app from its launcher intent, as a tap on its icon
 * does, and moves the main looper on as Android's would.
 */
public final class Launcher {
	private Launcher() {
	}

	/** Starts the launcher activity: the splash screen. */
	public static Activity launch() throws ClassNotFoundException {
		ShadowHostContext.install();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Lets the splash's time pass and starts the activity it opens. */
	public static ActivityController<MainActivity> toMain(Activity splash) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	/** Runs the main looper until the condition holds, for at most timeoutMillis of real time. */
	public static boolean idleUntil(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}
}
