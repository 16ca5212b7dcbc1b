package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

/** Setting the time from the time server: SetSystemTimeFromServer at TIME_SERVER_IP:TIME_SERVER_PORT, the stand-in's RFC 868 server. */
class TimeServerJobTest {

	@Test
	void readsTheConfiguredTimeServer() throws Exception {
		StandIn standIn = StandIn.start();
		assertEquals(0, standIn.applet.SetSystemTimeFromServer());

		standIn.servers.stop();
		assertNotEquals(0, standIn.applet.SetSystemTimeFromServer());
		assertEquals("타임서버 실패", standIn.applet.GetErrorContent());
	}
}
