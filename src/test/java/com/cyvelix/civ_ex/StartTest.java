package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;

import com.cyvelix.civ_ex.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.ExchangeServer;

public class StartTest extends AppTest {

	@Test
	public void mainScreenOpensOnHomeAndServiceConnectsAndReconnects() {
		assertEquals(MainActivity.TAB_TAG_HOME, MainActivity.mTabHost.getCurrentTabTag());
		Gallery banner = (Gallery) home().findViewById(R.id.home_gallery);
		assertEquals(1, banner.getAdapter().getCount());
		assertTrue(broadcast("com_civ_ex_service_msg_connetsuccess"));

		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ExchangeServer.dropConnections();
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetexit"));
		assertFalse(CIV_EXApplication.connServiceState.get());
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetsuccess"));
		assertTrue(CIV_EXApplication.connServiceState.get());
	}
}
