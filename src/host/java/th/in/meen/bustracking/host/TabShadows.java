package th.in.meen.bustracking.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabActivity, ActivityGroup and TabHost never start a tab's activity.
 * These replace them with pass-throughs, so the framework's real tab code runs as on a device.
 */
public class TabShadows {

	/** A tab's activity finds the tab screen as its parent, through the framework's own field, and finishing finishes it. */
	@Implements(Activity.class)
	public static class ActivityShadow extends ShadowActivity {
		@RealObject
		private Activity activity;

		@Implementation
		@Override
		protected Activity getParent() {
			// Falls back to the framework's mParent, which the real tab code sets when it attaches
			// a tab's activity.
			Activity parent = super.getParent();
			return parent != null ? parent : ReflectionHelpers.getField(activity, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			// A tab's activity finishes through the tab screen, as on a device, so leaving from a
			// tab can end Main.
			if (getParent() != null) {
				getParent().finishFromChild(activity);
			} else {
				super.finish();
			}
		}
	}

	/**
	 * Empty: declaring them replaces Robolectric's shadows of these classes, and they inherit the
	 * getParent and finish above.
	 */
	@Implements(ActivityGroup.class)
	public static class ActivityGroupShadow extends ActivityShadow {
	}

	@Implements(TabActivity.class)
	public static class TabActivityShadow extends ActivityShadow {
	}

	/**
	 * No methods, so the real TabHost and TabSpec code runs.
	 */
	@Implements(TabHost.class)
	public static class TabHostShadow extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class TabSpecShadow {
	}

	/** ActivityThread asks this while starting a tab's activity; under Robolectric it has no instance. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false, minSdk = 34)
	public static class SdkSandboxShadow {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so a tab's activity starts as an ordinary one; the shadow applies only
			// from API 34.
			return false;
		}
	}
}
