// Plain host stand-in for Robolectric: an empty shadow, so the real ActivityGroup code runs in place of Robolectric's recording one.
package stubs;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityGroup.class)
public class ShadowActivityGroup extends ShadowActivity {
}
