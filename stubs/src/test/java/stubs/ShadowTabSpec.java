// Plain host stand-in for Robolectric: an empty shadow, so the real TabHost.TabSpec code runs in place of Robolectric's recording one.
package stubs;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

@Implements(TabHost.TabSpec.class)
public class ShadowTabSpec {
}
