package com.fendetra.jws.app;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.bouncycastle.util.encoders.Hex;
import org.junit.jupiter.api.Test;

import com.fendetra.jws.DialogDriver;

import fendetra.pki.toolkit.NpkiKeys;

/** Fetching R from the CA: SetRToKey, FindServerRValue with the toolkit's RSA and DES, the stand-in CA's R-value service. */
class RValueJobTest {

	@Test
	void fetchesTheRTheCaKeepsForTheSelectedCertificate() throws Exception {
		StandIn standIn = StandIn.start();
		File folder = standIn.issue("Random");
		byte[] key = NpkiKeys.decrypt(Files.readAllBytes(new File(folder, "signPri.key").toPath()), StandIn.PASSWORD.getBytes());
		// The row is found by characters 3 to 15 of the folder name.
		DialogDriver driver = DialogDriver.drive(DialogDriver.row(folder.getName().substring(3, 15)), DialogDriver.password(StandIn.PASSWORD));
		// SetRToKey returns R as hex, and it must equal the R inside the local key.
		assertEquals(Hex.toHexString(NpkiKeys.random(key)), standIn.applet.SetRToKey());
		driver.finish();
	}
}
