/*
 * Checks the connection service from app start. The main screen opens on the home tab with a
 * one-item banner, and the service broadcasts a successful connect. When
 * ExchangeServer.dropConnections closes every socket, an exit broadcast with connServiceState
 * false must follow, then a reconnect with it true. The second test reads the service's Client by
 * reflection to follow its socket through a reconnect.
 */
package com.cyvelix.civ_ex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Gallery;

import com.cyvelix.civ_ex.activity.MainActivity;
import com.cyvelix.civ_ex.client.Client;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.Socket;

import stubs.ExchangeServer;

public class StartTest extends AppTest {

	@Test
	public void mainScreenOpensOnHomeAndServiceConnectsAndReconnects() {
		assertEquals(MainActivity.TAB_TAG_HOME, MainActivity.mTabHost.getCurrentTabTag());
		Gallery banner = (Gallery) home().findViewById(R.id.home_gallery);
		assertEquals(1, banner.getAdapter().getCount());
		assertTrue(broadcast("com_civ_ex_service_msg_connetsuccess"));

		// Recorded broadcasts are cleared so the later success wait can be met only by the
		// reconnect, not by the connect made at start.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ExchangeServer.dropConnections();
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetexit"));
		assertFalse(CIV_EXApplication.connServiceState.get());
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetsuccess"));
		assertTrue(CIV_EXApplication.connServiceState.get());
	}

	@Test
	public void connectStateChangesRunOnTheMainThreadAndAFailedStartConnectsAgain() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ExchangeServer.dropConnections();
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetexit"));
		Client client = ReflectionHelpers.getField(service, "mClient");
		Socket dropped = client.clientSocket;
		// the connect thread connects again; the state changes only when the main looper runs
		long end = System.currentTimeMillis() + 10000;
		// Polls every 20 ms, for at most 10000 ms, until a different socket object has replaced
		// the dropped one and is connected.
		while ((client.clientSocket == dropped || !client.clientSocket.isConnected()) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		Thread.sleep(500);
		assertFalse(CIV_EXApplication.connServiceState.get());
		// the socket fails before the service makes its reading and writing threads: it connects again
		client.clientSocket.close();
		waitFor(() -> broadcast("com_civ_ex_service_msg_connetsuccess"));
		assertTrue(CIV_EXApplication.connServiceState.get());
		assertTrue(client.clientSocket.isConnected() && !client.clientSocket.isClosed());
	}
}
