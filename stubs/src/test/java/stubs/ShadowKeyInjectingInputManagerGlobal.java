// Plain host stand-in for Robolectric: a key that the app injects (CIV_EXApplication.keyBack sends BACK through
// Instrumentation from its own thread) reaches the window on top, as the system delivers it on a phone.
// Robolectric's own InputManagerGlobal drops it; here it is handed to ShadowUiAutomation on the main looper.
package stubs;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;
import org.robolectric.shadows.ShadowUiAutomation;

@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ShadowKeyInjectingInputManagerGlobal extends ShadowInputManagerGlobal {

	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode) {
		// The mode is ignored, and this returns before the event is delivered.
		return new Handler(Looper.getMainLooper()).post(() -> ShadowUiAutomation.injectInputEvent(event));
	}
}
