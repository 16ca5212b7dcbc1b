/*
 * Stand-in for a PC/SC smart-card reader holding an NPKI card: a javax.smartcardio provider whose
 * TerminalFactory type "CardStandIn" has one reader with one card. The card has an MF (3F00) with
 * a signing DF (AID D4106509900030, FID F300) and a KM DF (AID D4106509900040, FID F400); each DF
 * holds record files addressed by SFI (3 key, 4 certificate, 5 VID random). It answers VERIFY,
 * SELECT by AID and FID, READ, UPDATE and APPEND RECORD; record commands need the PIN verified
 * since the last reset, and three wrong PINs in a row block it. The card (PIN, tries left,
 * records) is kept in the file named by the system property smartcard.file (default
 * ~/smartcard.card); a new card gets the PIN of smartcard.pin (default 12345678) and in each record
 * file one record holding an empty credential (tag 70, data length 0).
 */
package smartcard;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.Provider;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactorySpi;

public class CardProvider extends Provider {

	private static final long serialVersionUID = 1L;
	private static final int MAX_TRIES = 3;
	private static final String SIGN_AID = "d4106509900030", KM_AID = "d4106509900040";

	public CardProvider() {
		super("CardStandIn", "1.0", "smart card stand-in");
		put("TerminalFactory.CardStandIn", Factory.class.getName());
	}

	public static class Factory extends TerminalFactorySpi {
		public Factory(Object params) {
		}

		protected CardTerminals engineTerminals() {
			return new CardTerminals() {
				public List<CardTerminal> list(State state) {
					return state == State.CARD_ABSENT ? Collections.<CardTerminal>emptyList()
							: Collections.<CardTerminal>singletonList(READER);
				}

				// This returns false at once. In javax.smartcardio, waitForChange blocks until a
				// card is inserted or removed or the timeout runs out.
				public boolean waitForChange(long timeout) {
					return false;
				}
			};
		}
	}

	static final Reader READER = new Reader();

	/** The reader and the card in it; the card's security state lasts until a reset. */
	static class Reader extends CardTerminal {
		Properties card;
		File cardFile;
		boolean verified;
		String df = "3f00";

		public String getName() {
			return "Card stand-in reader 0";
		}

		public boolean isCardPresent() {
			return true;
		}

		public boolean waitForCardPresent(long timeout) {
			return true;
		}

		/**
		 * This returns false at once. The real call waits up to the timeout for the card to be
		 * taken out, and waits without limit when the timeout is 0.
		 */
		public boolean waitForCardAbsent(long timeout) {
			return false;
		}

		/** Connects to the card in the file named now; a card from another file counts as newly inserted. */
		public synchronized Card connect(String protocol) throws CardException {
			// The protocol argument is ignored and every connection reports T=1. javax.smartcardio
			// throws IllegalArgumentException for an invalid protocol.
			if (card == null || !file().equals(cardFile)) {
				cardFile = file();
				card = load();
				verified = false;
				df = "3f00";
			}
			return new Connection();
		}

		File file() {
			return new File(System.getProperty("smartcard.file",
					System.getProperty("user.home") + File.separator + "smartcard.card"));
		}

		Properties load() throws CardException {
			Properties p = new Properties();
			File f = cardFile;
			if (f.exists()) {
				try (InputStream in = new FileInputStream(f)) {
					p.load(in);
				} catch (IOException e) {
					throw new CardException("cannot read " + f, e);
				}
			} else {
				p.setProperty("pin", hex(System.getProperty("smartcard.pin", "12345678").getBytes()));
				p.setProperty("tries", "" + MAX_TRIES);
				for (String key : new String[] { "f300.3", "f300.4", "f300.5", "f400.3", "f400.4", "f400.5" }) {
					p.setProperty(key, "70020000");
				}
			}
			return p;
		}

		void save() throws CardException {
			File f = cardFile;
			try (OutputStream out = new FileOutputStream(f)) {
				card.store(out, "smart card stand-in: PIN, tries left, records per DF and SFI");
			} catch (IOException e) {
				throw new CardException("cannot write " + f, e);
			}
		}

		synchronized byte[] process(byte[] apdu) throws CardException {
			CommandAPDU c = new CommandAPDU(apdu);
			if (c.getCLA() != 0) {
				return sw(0x6E00);
			}
			byte[] data = c.getData();
			switch (c.getINS()) {
			case 0x20: // VERIFY
				int tries = Integer.parseInt(card.getProperty("tries"));
				if (tries == 0) {
					return sw(0x6984);
				}
				if (!hex(data).equals(card.getProperty("pin"))) {
					verified = false;
					card.setProperty("tries", "" + (tries - 1));
					save();
					return sw(0x63C0 | (tries - 1));
				}
				verified = true;
				card.setProperty("tries", "" + MAX_TRIES);
				save();
				return sw(0x9000);
			case 0xA4: // SELECT
				String name = hex(data);
				if (c.getP1() == 4 && (name.equals(SIGN_AID) || name.equals(KM_AID))) {
					df = name.equals(SIGN_AID) ? "f300" : "f400";
				} else if (c.getP1() == 0 && (name.equals("3f00") || name.equals("f300") || name.equals("f400"))) {
					df = name;
				} else {
					return sw(0x6A82);
				}
				return sw(0x9000);
			case 0xB2: // READ RECORD
			case 0xDC: // UPDATE RECORD
			case 0xE2: // APPEND RECORD
				int sfi = c.getP2() >> 3;
				String key = df + "." + sfi;
				if (!card.containsKey(key)) {
					return sw(0x6A82);
				}
				if ((c.getP2() & 7) != (c.getINS() == 0xE2 ? 0 : 4)) {
					return sw(0x6A86);
				}
				if (!verified) {
					return sw(0x6982);
				}
				List<String> records = new ArrayList<String>(Arrays.asList(card.getProperty(key, "").split(",")));
				records.remove("");
				if (c.getINS() == 0xB2) {
					if (c.getP1() < 1 || c.getP1() > records.size()) {
						return sw(0x6A83);
					}
					byte[] record = unhex(records.get(c.getP1() - 1));
					int n = Math.min(record.length, c.getNe());
					byte[] out = Arrays.copyOf(record, n + 2);
					out[n] = (byte) 0x90;
					out[n + 1] = 0;
					return out;
				}
				if (c.getINS() == 0xE2) {
					records.add(hex(data));
				} else if (c.getP1() < 1 || c.getP1() > records.size()) {
					return sw(0x6A83);
				} else {
					records.set(c.getP1() - 1, hex(data));
				}
				card.setProperty(key, String.join(",", records));
				save();
				return sw(0x9000);
			default:
				return sw(0x6D00);
			}
		}
	}

	static class Connection extends Card {
		private boolean connected = true;

		public ATR getATR() {
			return new ATR(new byte[] { 0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01 });
		}

		public String getProtocol() {
			return "T=1";
		}

		public CardChannel getBasicChannel() {
			final Card card = this;
			return new CardChannel() {
				public Card getCard() {
					return card;
				}

				public int getChannelNumber() {
					return 0;
				}

				public ResponseAPDU transmit(CommandAPDU command) throws CardException {
					if (!connected) {
						throw new IllegalStateException("card disconnected");
					}
					return new ResponseAPDU(READER.process(command.getBytes()));
				}

				public int transmit(ByteBuffer command, ByteBuffer response) throws CardException {
					byte[] in = new byte[command.remaining()];
					command.get(in);
					byte[] out = transmit(new CommandAPDU(in)).getBytes();
					response.put(out);
					return out.length;
				}

				public void close() throws CardException {
					throw new IllegalStateException("the basic channel cannot be closed");
				}
			};
		}

		public CardChannel openLogicalChannel() throws CardException {
			throw new CardException("logical channels are not supported");
		}

		/**
		 * This does nothing here. The real call keeps other applications from the card until
		 * endExclusive.
		 */
		public void beginExclusive() {
		}

		public void endExclusive() {
		}

		public byte[] transmitControlCommand(int controlCode, byte[] command) throws CardException {
			throw new CardException("control commands are not supported");
		}

		public void disconnect(boolean reset) {
			connected = false;
			if (reset) {
				synchronized (READER) {
					READER.verified = false;
					READER.df = "3f00";
				}
			}
		}
	}

	static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static byte[] unhex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
