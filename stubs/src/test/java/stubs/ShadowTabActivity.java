// Plain host stand-in for Robolectric: an empty shadow, so the real TabActivity code runs in place of Robolectric's recording one.
package stubs;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TabActivity.class)
public class ShadowTabActivity extends ShadowActivity {
}
