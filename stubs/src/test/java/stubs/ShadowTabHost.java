// Plain host stand-in for Robolectric: an empty shadow, so the real TabHost code runs in place of Robolectric's recording one.
package stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class ShadowTabHost extends ShadowViewGroup {
}
