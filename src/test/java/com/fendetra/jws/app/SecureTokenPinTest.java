/*
 * Checks how the token path handles a wrong PIN. Selecting with a wrong confirming PIN makes
 * signing return an empty string and show a message. A wrong PIN at listing shows a message, after
 * which the list can be opened again. It reuses SecureTokenSignJobTest's token, applet and select
 * helper.
 */
package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;
import com.fendetra.jws.TestToken;

class SecureTokenPinTest {

	@Test
	void wrongPinIsRefused() throws Exception {
		SecureTokenSignJobTest.token();
		// The listing PIN is right but the confirming PIN is not, so the certificate is chosen
		// with a PIN the token refuses.
		SecureTokenSignJobTest.select(TestToken.PIN, "87654321");
		DialogDriver driver = DialogDriver.drive(DialogDriver.message());
		assertEquals("", SecureTokenSignJobTest.applet.SignData("text", "", ""));
		driver.finish();
		assertEquals("올바른 토큰 PIN 번호를 선택해 주세요!!", driver.messages.get(0));

		// a wrong PIN while listing, then the right one: this call and the next give the DN
		driver = DialogDriver.drive(TestToken.button(), DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"),
				DialogDriver.answer(JOptionPane.OK_OPTION), DialogDriver.password("87654321"), DialogDriver.message(),
				TestToken.button(), DialogDriver.row("SoftHSM2"), DialogDriver.click("확인"), DialogDriver.answer(JOptionPane.OK_OPTION),
				DialogDriver.password(TestToken.PIN), DialogDriver.row("Token()"), DialogDriver.click("확인"), DialogDriver.password(TestToken.PIN));
		assertEquals(SecureTokenSignJobTest.user.dn, SecureTokenSignJobTest.applet.GetUserDN());
		driver.finish();
		// The leading space is part of the message text the applet shows.
		assertEquals(" 올바른 PIN 을 입력하십시오.", driver.messages.get(1));
		// A fresh select with the right PIN at both steps still returns the user's DN after the
		// failures above.
		assertEquals(SecureTokenSignJobTest.user.dn, SecureTokenSignJobTest.select(TestToken.PIN, TestToken.PIN));
	}
}
