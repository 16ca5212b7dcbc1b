/*
 * Starts the applet, checks the default selected medium and the number of media, then sets the
 * common configuration through SetCommonInfoFromVal and reads each value back from
 * CommonConfiguration's static getters.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.common.CommonConfiguration;

import host.AppletHost;

class ConfigurationJobTest {

	@Test
	void setCommonInfoFromValChangesTheConfiguration() {
		CC_MultiBrowserApplet applet = AppletHost.startApplet();
		assertEquals("HARDDISK", CommonConfiguration.getSelectedMedia().getMID());
		assertEquals(6, CommonConfiguration.getMediaMap().size());

		// The eighth argument "yes" is read back as CV_ANYPOLICY "1", and the last argument is
		// read back as CV_POLICIES.
		assertEquals(0, applet.SetCommonInfoFromVal("127.0.0.2", "4999", "127.0.0.3", "10390", "", "", "", "yes", "2.999.1.1"));
		assertEquals("127.0.0.2", CommonConfiguration.getCMP_CAIP());
		assertEquals("4999", CommonConfiguration.getCMP_CMPPORT());
		assertEquals("1", CommonConfiguration.getCV_ANYPOLICY());
		assertEquals("2.999.1.1", CommonConfiguration.getCV_POLICIES());

		// When null takes the place of "yes" and the policies are empty, the call returns -1
		// instead of 0.
		assertEquals(-1, applet.SetCommonInfoFromVal("127.0.0.1", "4502", "127.0.0.1", "10389", "", "", "", null, ""));
	}
}
