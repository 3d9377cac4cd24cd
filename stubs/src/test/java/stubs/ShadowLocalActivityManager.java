// Plain host stand-in for Robolectric: the real LocalActivityManager launches through ActivityThread, which fails here.
// Each child is built once per id with Robolectric.buildActivity and its parent set; in single mode the one shown runs.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realManager;
	private final Map<String, ActivityController<? extends Activity>> mChildren = new HashMap<String, ActivityController<? extends Activity>>();
	private String mCurrentId;
	private boolean mPaused;

	@Implementation
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		// A known id keeps its child whatever the intent; the real manager restarts it when the
		// intent differs.
		if (!id.equals(mCurrentId)) {
			dispatchPause(false);
			mCurrentId = id;
			if (mChildren.containsKey(id)) {
				dispatchResume();
			} else {
				ActivityController<? extends Activity> child = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				shadowOf(child.get()).setParent((Activity) ReflectionHelpers.getField(realManager, "mParent"));
				// setup() less visible(): the decor view goes into the parent's views, not a window of its own
				mChildren.put(id, child.create().start().postCreate(null).resume());
				mPaused = false;
			}
		}
		return getCurrentActivity().getWindow();
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return getActivity(mCurrentId);
	}

	@Implementation
	protected Activity getActivity(String id) {
		ActivityController<? extends Activity> child = mChildren.get(id);
		return child == null ? null : child.get();
	}

	@Implementation
	protected void dispatchResume() {
		if (mCurrentId != null && mPaused)
			mChildren.get(mCurrentId).resume();
		mPaused = false;
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		if (mCurrentId != null && !mPaused)
			mChildren.get(mCurrentId).pause();
		mPaused = true;
	}

	/** The parent's onDestroy and removeAllActivities() end here. */
	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		dispatchPause(finishing);
		for (ActivityController<? extends Activity> child : mChildren.values())
			child.stop().destroy();
		mChildren.clear();
		mCurrentId = null;
	}
}
