/*
 * Collects static helpers for a MIDP game. It has blocking HTTP and SMS sends that raise
 * HSpeed.busy and Engine.connectionLockFlag while they run, and loaders for resources whose bytes
 * are shifted by keys. It persists data through one shared RecordStore handle, loads text with
 * Cp1251 encoding and width-based wrapping, and provides float, angle and colour maths. Some state
 * must be set up before use: base64Alphabet must be filled by initBase64Alphabet before
 * base64Encode, and randA and randB must be assigned before nextRandomFloat. The resource loaders
 * make one attempt, pause 200 ms on failure, then report through Engine.reportError.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameUtils {

	static int[] initFlags = new int[4];

	static int seedKey = 70693;

	/**
	 * Rows with four entries give the x, y, width and height of a region of
	 * CarGame.backgroundImage for drawSprite. Rows 20 and 21 are shorter and are read by
	 * loadEncodedResource and loadTextResources instead.
	 */
	final static short globalCounters[][] = {
			{25, 0, 22, 22},
			{47, 0, 22, 22},
			{6, 0, 7, 12},
			{0, 0, 7, 12},
			{13, 7, 12, 7},
			{13, 0, 12, 7},
			{0, 22, 12, 12},
			{12, 22, 12, 12},
			{24, 22, 12, 12},
			{0, 36, 15, 14},
			{16, 36, 18, 16},
			{2, 52, 16, 16},
			{19, 52, 16, 16},
			{35, 52, 16, 16},
			{2, 73, 12, 12},
			{19, 73, 12, 12},
			{35, 73, 12, 12},
			{54, 41, 16, 16},
			{54, 58, 16, 16},
			{54, 25, 16, 16},
			{0, 123, 21},
			{111, 77},
			{38, 27, 14, 23}
	};

	final static byte glyphOffsets[] = {(byte) 0x00, (byte) 0x0F, (byte) 0x13,
			(byte) 0x22, (byte) 0x31, (byte) 0x40, (byte) 0x4F, (byte) 0x5E,
			(byte) 0x6D, (byte) 0x7C, (byte) 0x8B,};

	final static byte glyphWidths[] = {0x0f, 0x04, 0x0f, 0x0f, 0x0f, 0x0f,
			0x0f, 0x0f, 0x0f, 0x0f, 0x03,};

	/**
	 * Null whenever the store is not open; openRecordStore sets it, closeRecordStore and
	 * deleteRecordStore clear it.
	 */
	private static RecordStore recordStore = null;

	static float PI = 3.1415927F;

	/**
	 * Incremented on each nextRandomFloat call so the two generators take turns.
	 */
	private static int randomToggle;

	static Random randA;

	static Random randB;

	/**
	 * Built on the first crc32 call and reused afterwards.
	 */
	private static int[] crcTable = null;

	/**
	 * All entries stay '\0' until initBase64Alphabet runs.
	 */
	private final static char[] base64Alphabet = new char[64];

	/**
	 * Truncates, then adds one when the first decimal digit is 5 or more. Because % keeps the
	 * sign, this only happens for positive f: 2.6 gives 3, 2.49 gives 2, -2.6 gives -2. A zero
	 * result becomes 1 or -1 by sign, and f of exactly 0 gives -1, so the result is never 0.
	 */
	static final int roundNonZero(final float f) {
		int iRes = (int) f + ((f * 10.0F % 10.0F >= 5.0F) ? 1 : 0);
		if (iRes == 0) iRes = f > 0 ? 1 : -1;
		return iRes;
	}

	static final byte[] httpRequest(final String URL, byte binPayload[]) {
		HttpConnection conn = null;
		InputStream iStream = null;
		byte bResponse[] = null;
		OutputStream out = null;

		// Both flags stay raised for the whole blocking exchange and are lowered after the finally
		// block.
		HSpeed.busy = true;
		Engine.connectionLockFlag = true;

		try {

			// A non-null payload selects a POST with that body; null selects a plain GET.
			if (binPayload != null) {
				if ((conn = (HttpConnection) Connector.open(URL, Connector.READ_WRITE, true)) == null) return null;

				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Length", ("" + binPayload.length));
				conn.setRequestProperty("Accept", "application/octet-stream");
				conn.setRequestProperty("Connection", "close");

				out = conn.openOutputStream();
				out.write(binPayload);

				out.flush();

				// The request body is closed before getResponseCode is called. The finally block
				// closes it again and swallows any exception from that second close.
				try {
					if (out != null) out.close();
				} catch (Exception e11) {
				}

			} else {

				if ((conn = (HttpConnection) Connector.open(URL, Connector.READ, true)) == null) return null;

				conn.setRequestMethod("GET");

				conn.setRequestProperty("Accept", "application/octet-stream");

				conn.setRequestProperty("Connection", "close");
			}

			// Any status other than 200 is thrown so the catch below turns it into a null result.
			if (conn.getResponseCode() != HttpConnection.HTTP_OK) throw new IOException();

			iStream = conn.openInputStream();

			// getLength returns -1 when the server sends no Content-Length, which selects the
			// read-to-end branch.
			final int length = (int) conn.getLength();

			int actualReadTotal = 0, actualRead = 0;

			if (length < 0) {
				// no length given (a chunked answer): read to the end
				final ByteArrayOutputStream all = new ByteArrayOutputStream();
				while ((actualRead = iStream.read()) != -1)
					all.write(actualRead);
				bResponse = all.toByteArray();
			} else {
				bResponse = new byte[length];

				// read may return fewer bytes than asked, so it repeats until the buffer is full
				// or read reports end of stream.
				while ((actualReadTotal != length) && (actualRead != -1))
					actualReadTotal += (actualRead = iStream.read(bResponse, actualReadTotal, length - actualReadTotal));
			}
		} // try
		catch (final Exception e) {
			// Every failure, including a non-200 status, ends in null rather than a partial body.
			bResponse = null;
		}

		finally {

			try {
				if (out != null) out.close();
			} catch (final Exception exception) {
			}

			try {
				if (iStream != null) iStream.close();
			} catch (final Exception exception) {
			}

			try {
				if (conn != null) conn.close();
			} catch (final Exception exception1) {
			}
		} // finally

		Engine.connectionLockFlag = false;
		HSpeed.busy = false;

		return bResponse;
	}

	/**
	 * Sends message as a text SMS to phoneNo. It returns true only when send returns without an
	 * exception, and it raises the same busy flags as httpRequest.
	 */
	public final static boolean sendSms(final String phoneNo, final String message) {
		HSpeed.busy = true;
		Engine.connectionLockFlag = true;

		final String smsTo = "sms://" + phoneNo;
		MessageConnection msgCon = null;
		boolean messageSent = false;

		try {
			msgCon = (MessageConnection) Connector.open(smsTo);
			final TextMessage sms = (TextMessage) msgCon.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setAddress(smsTo);
			sms.setPayloadText(message);
			msgCon.send(sms);
			messageSent = true;
		}

		catch (final Exception e) {
		} finally {
			if (msgCon != null) try {
				msgCon.close();
			} catch (final Exception e) {
			}
		}

		Engine.connectionLockFlag = false;
		HSpeed.busy = false;

		return messageSent;
	}

	static final String[] parseServerEntry(final String category, final int serverIndex, boolean webGame) {

		DataInputStream dataStream = null;

		ByteArrayInputStream streamBase = null;

		String srv[] = null;

		// The decoded bytes must start with a DataInput UTF string: a two-byte length, then
		// modified UTF-8.
		final byte[] serverArray = GameScene.hexToBytes(category, 138, true);

		String srcStr, entry[];

		streamBase = new ByteArrayInputStream(serverArray);
		dataStream = new DataInputStream(streamBase);

		try {
			srcStr = dataStream.readUTF();
		} catch (final Exception e) {
			srcStr = null;
			return null;
		}

		finally {

			try {
				dataStream.close();
				streamBase.close();
			} catch (final Exception e1) {
			}
		}

		// Fields are '|'-separated. Entries with seven or fewer fields leave srv null, so null is
		// returned.
		entry = splitString(srcStr, '|');

		if (entry.length > 7) {

			srv = new String[6];

			// shared properties

			srv[0] = entry[0];
			srv[1] = entry[1];
			srv[4] = entry[5];
			srv[5] = entry[6];

			// With exactly ten fields, fields 3, 4, 8 and 9 are parallel ';' lists, where index i
			// of each list describes one operator. For example, SMSC "+4912" matches prefix "49"
			// in "44;49" and takes the second price from fields 3 and 4.
			if (entry.length == 10) {

				final String deviceSms = System.getProperty("wireless.messaging.sms.smsc");

				// Without a device SMSC the operator cannot be matched, so the whole entry is
				// rejected.
				if (deviceSms == null) return null;

				String prefixGot = deviceSms.startsWith("+") ? deviceSms.substring(1) : deviceSms;

				final String prcWr[] = splitString(entry[3], ';');
				final String prcLo[] = splitString(entry[4], ';');
				final String operPrefix[] = splitString(entry[8], ';');
				final String operNm[] = splitString(entry[9], ';');

				// The first prefix that matches wins, so an earlier, shorter prefix shadows a
				// later, longer one.
				for (int i = 0; i < operPrefix.length; i++)
					if (prefixGot.startsWith(operPrefix[i])) {
						srv[1] += prcWr[i] + " (" + operNm[i] + ").";
						srv[1] += " " + entry[2];
						srv[2] = prcWr[i];
						srv[3] = prcLo[i];
						return srv;
					}

				return null; // unknown operator
			}

			// Entries with 8, 9 or 11 or more fields take their prices directly from fields 3 and
			// 4.
			srv[1] += " " + entry[2];
			srv[2] = entry[3];
			srv[3] = entry[4];

		}

		return srv; // srv == null or okay
	}

	/**
	 * Takes the sign of the cross product of (b - a) and (p - a); zero counts as true, so points
	 * on the line are included. For a=(0,0) and b=(1,0), p=(0,-1) gives -1 and returns true, while
	 * p=(0,1) gives 1 and returns false.
	 */
	static final boolean isOnLeftSide(final float pX, final float pY, final float aX, final float aY, final float bX, final float bY) {

		if ((bX - aX) * (pY - aY) - (pX - aX) * (bY - aY) <= 0) return true;
		return false;
	}

	/**
	 * Maps a signed byte value back to 0..255: -1 gives 255, -128 gives 128. Non-negative input
	 * passes through unchanged, even above 255.
	 */
	static int unsignedByte(final int value) {
		if (value < 0) return 256 + value;
		return value;
	}

	static String unsignedByteString(final int value) {
		final int uval = unsignedByte(value);

		if (uval == 0) return "-";

		return uval + "";
	}

	/**
	 * The unsigned byte is scaled by 3.597/1.5 and truncated: 100 gives 239, and -1 (read as 255)
	 * gives 611. A result of 0 is shown as "-".
	 */
	static String scaledString(final int value) {
		final int scaled = (int) ((unsignedByte(value) * 3.597F) / 1.5F);

		if (scaled == 0) return "-";

		return scaled + "";
	}

	/**
	 * Big-endian: the shifts are 24, 16, 8 and 0, so 0x01020304 gives {1, 2, 3, 4}.
	 */
	static byte[] intToBytes(final int n) {
		final byte b[] = new byte[4];
		for (int i = 0; i < 4; i++)
			b[i] = (byte) (n >>> ((3 - i) << 3));
		return b;
	}

	/**
	 * Reads /story.cc as two language blocks, each starting with a one-byte story count n. Each
	 * story fills five slots, i*5 to i*5+4: a block with a one-byte length, a block with a
	 * two-byte length, 42 raw bytes, and two more blocks with two-byte lengths. Length-prefixed
	 * bytes are shifted down by 23 with wrap-around. A length of zero leaves the slot null.
	 */
	static byte[][][] loadStoryData() {
		byte[][][] tl = null;
		InputStream in = null;

		for (int cntAsk = 0; tl == null && cntAsk < 1; cntAsk++) {
			tl = new byte[2][][];

			try {
				in = openResource("/story.cc");

				for (int lng = 0; lng < 2; lng++) {
					final int n = in.read();

					tl[lng] = new byte[n * 5][];

					for (int i = 0; i < n; i++) {
						int k = in.read();
						int v;

						if (k > 0) {
							tl[lng][i * 5] = new byte[k];
							for (int j = 0; j < k; j++) {
								v = in.read() - 23;
								// Wraps the subtraction back into 0..255: a stored 10 becomes -13
								// + 256 = 243.
								if (v < 0) v += 256;
								tl[lng][i * 5][j] = (byte) v;
							}
						}

						// bytesToShort is signed, so a length above 32767 reads as negative and
						// the block is skipped.
						k = bytesToShort(in.read(), in.read());

						if (k > 0) {
							tl[lng][i * 5 + 1] = new byte[k];
							for (int j = 0; j < k; j++) {
								v = in.read() - 23;
								if (v < 0) v += 256;
								tl[lng][i * 5 + 1][j] = (byte) v;
							}
						}

						tl[lng][i * 5 + 2] = new byte[42];

						for (int j = 0; j < 42; j++)
							tl[lng][i * 5 + 2][j] = (byte) in.read();

						k = bytesToShort(in.read(), in.read());

						if (k > 0) {
							tl[lng][i * 5 + 3] = new byte[k];
							for (int j = 0; j < k; j++) {
								v = in.read() - 23;
								if (v < 0) v += 256;
								tl[lng][i * 5 + 3][j] = (byte) v;
							}
						}

						k = bytesToShort(in.read(), in.read());

						if (k > 0) {
							tl[lng][i * 5 + 4] = new byte[k];
							for (int j = 0; j < k; j++) {
								v = in.read() - 23;
								if (v < 0) v += 256;
								tl[lng][i * 5 + 4][j] = (byte) v;
							}
						}
					} // for : stories in lang (read)
				} // for : lang (read)
			}

			catch (final Throwable e) {
				tl = null;
			} finally {

				try {
					if (in != null) in.close();
				} catch (final Exception e1) {
				}
			}

			if (tl == null)
				GameUtils.sleepMillis(200);
		}

		if (tl == null) Engine.reportError(true, "s1");
		return tl;
	}

	static short bytesToShort(final int i, final int j) {
		// Combines two bytes big-endian: (0x12, 0x34) gives 0x1234, and (0xFF, 0xFF) gives -1.
		return (short) (((i & 0xFF) << 8) | (j & 0xFF));
	}

	static byte extractShortByte(final short value, final int hi_lo) {
		// A hi_lo of 0 selects the high byte; any other value selects the low byte.
		if (hi_lo == 0) return (byte) ((value >>> 8) & 0xFF);
		return (byte) (value & 0xFF);
	}

	/**
	 * Appends m:ss to RichText, truncating partial seconds and padding seconds to two digits:
	 * 65000 ms gives "1:05", 75999 ms gives "1:15".
	 */
	static void printTime(final int millisec) {
		final int mnts = millisec / 60000;
		final int secs = (millisec - mnts * 60000) / 1000;
		RichText.append(mnts);
		RichText.append(':');
		if (secs < 10) RichText.append('0');
		RichText.append(secs);
	}

	/**
	 * Uses the same m:ss layout as printTime but starts the text with RichText.setNumber and
	 * returns it as a String.
	 */
	static String formatTime(int millisec) {
		final int mnts = millisec / 60000;
		final int secs = (millisec - mnts * 60000) / 1000;
		RichText.setNumber(mnts);
		RichText.append(':');
		if (secs < 10) RichText.append('0');
		RichText.append(secs);
		return RichText.getString();
	}

	static float tanDegrees(final float degrees)

	{
		final double radians = Math.toRadians(degrees);
		// nonZeroFloat keeps the divisor at least 0.001, so 90 degrees yields about 1000 instead
		// of a division blow-up.
		return (float) (Math.sin(radians) / nonZeroFloat((float) Math.cos(radians)));
	}

	/**
	 * Maps 0..7 to 2 to that power; any other input is returned unchanged, so 8 returns 8 and -1
	 * returns -1.
	 */
	static int powerOfTwo(int power) {
		switch (power) {
			case 0:
				power = 1;
				break;
			case 1:
				power = 2;
				break;
			case 2:
				power = 4;
				break;
			case 3:
				power = 8;
				break;
			case 4:
				power = 16;
				break;
			case 5:
				power = 32;
				break;
			case 6:
				power = 64;
				break;
			case 7:
				power = 128;
				break;
		}

		return power;
	}

	public static float nextRandomFloat() {
		// The counter is incremented before the test, so the first call uses randB, the second
		// randA, and so on alternately.
		return ((++randomToggle % 2 == 0) ? randA : randB).nextFloat();
	}

	final static void drawSprite(final Graphics g, final int sprite, final int x, final int y, final int anchor) {
		// Nothing is drawn while the sheet image is null. The sprite row must have four entries.
		if (CarGame.backgroundImage != null) g.drawRegion(CarGame.backgroundImage, globalCounters[sprite][0],
				globalCounters[sprite][1], globalCounters[sprite][2], globalCounters[sprite][3], Sprite.TRANS_NONE,
				x, y, anchor);
	}

	static void deleteRecordStore() {
		try {
			// MIDP refuses to delete a store that is still open, and that failure, like a store
			// that does not exist, is swallowed here.
			RecordStore.deleteRecordStore("hsrms");
		} catch (final Exception e1) {
		}

		recordStore = null;
	}

	static void openRecordStore() {
		if (recordStore != null) return;
		try {
			// The true argument creates the store when it does not exist yet.
			recordStore = RecordStore.openRecordStore("hsrms", true);
		} catch (final Exception e) {
			recordStore = null;
			Engine.reportWarning(false, "s2");
		}
	}

	static void closeRecordStore() {
		if (recordStore != null) try {

			recordStore.closeRecordStore();

		} catch (final Exception e1) {
			Engine.reportWarning(false, "s3");
		} finally {
			// Cleared even when close fails, so the next openRecordStore opens a fresh handle.
			recordStore = null;
		}
	}

	static byte[] readRecord(final int recNo) {

		byte[] data = null;

		// Does not open the store. A closed store, a missing record, or a record without data
		// (which getRecord returns as null) all yield null.
		if (recordStore != null) try {
			data = recordStore.getRecord(recNo);
		} catch (final Exception e) {
			data = null;
		}

		return data;
	}

	static void writeRecord(final byte[] data, final int recNo) {
		// Opens the store on demand. If that fails, the null handle throws below and is reported
		// as warning "s4" with the record number.
		if (recordStore == null) {
			openRecordStore();
		}

		try {
			final int next = recordStore.getNextRecordID();

			// Record IDs are handed out in sequence from getNextRecordID. When the store's next ID
			// is 2 and recNo is 4, the loop adds an empty record 2, an empty record 3 and then the
			// data as record 4.
			if (next - 1 >= recNo) /* If we're writing to a record before the new one */
				recordStore.setRecord(recNo, data, 0, (data == null) ? 0 : data.length);
			else {
				// fill the gap with empty records up to recNo
				for (int i = next; i <= recNo; i++)
					if (i == recNo)
						recordStore.addRecord(data, 0, (data == null) ? 0 : data.length);
					else
						recordStore.addRecord(null, 0, 0);
			}
		}

		catch (final Exception e) {
			Engine.reportWarning(false, "s4 " + recNo);
		}
	}

	public final static float nonZeroFloat(final float i) {

		// Returns a value safe to divide by: NaN, infinity and anything within 0.001 of zero
		// become +0.001, so -0.0005 also becomes +0.001.
		if (Float.isNaN(i) || Float.isInfinite(i)) return 0.001f;
		if (i > -0.001f && i < 0.001f) return 0.001f;

		return i;
	}

	public final static float zeroSmallFloat(final float i) {

		// Snaps NaN, infinity and values within 0.001 of zero to exactly 0.
		if (Float.isNaN(i) || Float.isInfinite(i)) return 0.0f;
		if (i > -0.001f && i < 0.001f) return 0.0f;
		return i;
	}

	static void splitArgb(final int color[], final int argb) {
		// Unpacks into {alpha, red, green, blue}; color needs at least four slots. 0x80FF0010
		// gives {128, 255, 0, 16}.
		color[0] = (argb) >>> 24;
		color[1] = (argb >> 16) & 0xFF;
		color[2] = (argb >> 8) & 0xFF;
		color[3] = (argb) & 0xFF;
	}

	static void decrementTimer(final int charge, final int fastForward) {

		// Counts Renderer.sceneCounter down by fastForward only while it is positive and the
		// screen test passes. The clamp stops it at 1, so a counter of 5 with fastForward 10
		// becomes 1 and this method never brings it to 0.
		if (Renderer.sceneCounter > 0 && ((CarGame.currentScreen > 1) || (CarGame.currentScreen == 1 && Engine.stage == 0)))
			if ((Renderer.sceneCounter -= fastForward) < 1) Renderer.sceneCounter = 1;

	}

	public static void normalize(final float v[]) {
		// A zero vector gets length 0.001, so its components stay 0 instead of becoming NaN.
		final float length = nonZeroFloat((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]));

		v[0] /= length;
		v[1] /= length;
		v[2] /= length;
	}

	/**
	 * Reduces the argument step by step. Odd symmetry removes the sign, and for x > 1 it uses
	 * atan(x) = PI/2 - atan(1/x). Each loop pass uses atan(x) = PI/6 + atan((x*sqrt3 - 1)/(x +
	 * sqrt3)) until x <= PI/12, then a rational approximation is applied and PI/6 is added back
	 * per pass. For x=1, two passes give about -0.268, whose atan is about -0.262, and adding
	 * 2*PI/6 gives about 0.785, which is PI/4.
	 */
	public final static float atanApprox(float x) {
		final boolean neg = x < 0;
		if (neg) x = -x;

		final boolean invert = x > 1;
		if (invert) x = 1 / x;

		int numAdd = 0;

		while (x > PI / 12f) {
			++numAdd;
			x = (x * 1.7320508f - 1f) * (1f / (x + 1.7320508f));
		}

		final float x2 = x * x;

		x = (0.5591371f / (x2 + 1.4087812f) + 0.6031058f - x2 * 0.05160454f) * x;

		while (numAdd > 0) {
			--numAdd;
			x += PI / 6f;
		}

		if (invert) x = PI / 2f - x;
		if (neg) x = -x;

		return x;
	}

	/**
	 * Returns an angle in (-PI, PI] with quadrants fixed from the signs of x and y. (0,0) gives 0,
	 * x=0 gives +-PI/2, (-1,-1) gives -3PI/4 and (0,-1) gives PI.
	 */
	final static float atan2Approx(float y, float x) {

		if (y == 0.0f && x == 0.0f) return 0.0f;

		if (x > 0.0f) return atanApprox(y / x);

		if (x < 0.0f) {
			if (y < 0.0f) return -(PI - atanApprox(y / x));
			return PI - atanApprox(-y / x);
		}

		if (y < 0.0f) return -PI / 2f;
		return PI / 2f;
	}

	/**
	 * Splits on every separator and keeps empty fields: "a||b" gives {"a", "", "b"}, "a|" gives
	 * {"a", ""} and "" gives {""}. Null input returns null.
	 */
	final static String[] splitString(String orig, final char splitChar) {
		int cnt = 1;

		if (orig == null) return null;

		for (int i = 0; i < orig.length(); i++)
			if (orig.charAt(i) == splitChar) cnt++;

		final String result[] = new String[cnt];

		cnt--;

		// Peels fields off the end with lastIndexOf, filling result from the last slot back to
		// slot 1; whatever remains is field 0.
		while (cnt > 0) {
			result[cnt--] = orig.substring(orig.lastIndexOf(splitChar) + 1);
			orig = orig.substring(0, orig.lastIndexOf(splitChar));
		}

		result[0] = orig;

		return result;

	}

	static InputStream openResource(final String path) {
		// Looks the path up relative to the class of HSpeed.instance, which must already be set. A
		// missing resource gives null.
		return HSpeed.instance.getClass().getResourceAsStream(path);
	}

	static byte[] loadEncodedResource(final String path) {
		byte result[] = null;
		InputStream is = null;
		byte crcIt = 0;
		byte[] strBytes = path.getBytes();

		// byte sum of the path, used as the key for the last quarter
		for (int i = 0; i < strBytes.length; i++)
			crcIt += strBytes[i];

		for (int cntAsk = 0; result == null && cntAsk < 1; cntAsk++) {
			try {
				// The first four bytes are a big-endian length, packed by setArgb.
				result = new byte[setArgb((is = openResource(path)).read(), is.read(), is.read(), is.read())];

				int ch;

				// Each byte is shifted down by a key chosen by its position quarter. For a length
				// of 100, bytes 0-24 use globalCounters[21][1], 25-49 use globalCounters[20][1],
				// 50-74 use globalCounters[21][0] and 75-99 use the path sum. A stream that ends
				// early leaves the remaining bytes 0.
				for (int i = 0; i < result.length && (ch = is.read()) != -1; i++)
					result[i] = (byte) (ch - ((float) i / (float) result.length < 0.25f ? globalCounters[21][1] : ((float) i
							/ (float) result.length < 0.5f ? globalCounters[20][1]
							: ((float) i / (float) result.length < 0.75f ? globalCounters[21][0] : crcIt))) /* decrypt */);

			} catch (final Throwable n) {
				result = null;
			} finally {
				try {
					if (is != null) is.close();
				} catch (final Exception e4) {
				}
			}

			if (result == null) GameUtils.sleepMillis(200);
		}

		if (result == null) Engine.reportError(true, "s5: " + path);

		return result;
	}

	static String getAppProperty(final String key) {
		String ret = "";
		try {
			// An exception yields "", but an absent key can still return null, because
			// MIDlet.getAppProperty returns null in that case.
			ret = Engine.midlet.getAppProperty(key);
		} catch (final Exception e) {
			ret = "";
		}
		return ret;
	}

	/**
	 * Packs the low 8 bits of each argument, alpha highest: (1, 2, 3, 4) gives 0x01020304. Values
	 * above 255 keep only their low byte.
	 */
	static int setArgb(final int alpha, final int red, final int green, final int blue) {
		int argb = 0;

		argb |= (alpha & 0xFF) << 24;
		argb |= (red & 0xFF) << 16;
		argb |= (green & 0xFF) << 8;
		argb |= (blue & 0xFF);

		return argb;
	}

	final static int[] loadImagePixels(final String resource) {
		final Image image = loadImage(resource);

		if (image == null) return null;

		final int pixels[] = new int[image.getWidth() * image.getHeight()];

		// Pixels are stored row by row with a scan length equal to the width.
		image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());

		return pixels;
	}

	static Image loadImage(final String resource) {

		Image image = null;

		byte[] imageData;

		if ((imageData = loadEncodedResource(resource)) != null) {

			try {
				image = Image.createImage(imageData, 0, imageData.length);
			} catch (final Throwable e) {
				image = null;
			}
		}

		// Missing data, an undecodable image and a zero-sized image are all reported as fatal
		// errors carrying the resource name.
		if (image == null || image.getWidth() == 0 || image.getHeight() == 0) Engine.reportError(true, "s9 " + resource);

		return image;
	}

	final static Image loadImageResource(final String resource)
	{
		return loadImage(resource);
	}

	public final static byte[] stringToBytes(final String src) {
		if (src == null) return null;

		final byte bytes[] = new byte[src.length()];

		for (int i = 0; i < bytes.length; i++)
			bytes[i] = encodeCp1251Char(src.charAt(i));
		return bytes;
	}

	static void initStringTable() {
		// Guarded by GameScene.initialized[0], so the work runs once.
		if (!GameScene.initialized[0])
		{
			// + binds tighter than >>, so the key is (seedKey + PlayerCar.seed) >> 1; a seed of 0
			// gives 35346.
			PlayerCar.checkCounter = Engine.resolveCode(new String(GameState.encodedChars), seedKey + PlayerCar.seed >> 1);
			GameScene.initialized[0] = true;
		}
	}

	public static final byte encodeCp1251Char(final char c) {

		// The 64 basic Cyrillic letters map linearly onto 0xC0-0xFF: U+0411 gives 0xC1.
		if (c >= '\u0410' && c <= '\u044F') return (byte) (c - '\u0410' + 0xC0); // А-Яа-я

		switch (c) {
			case '\u0401':// Ё
				return (byte) (c - '\u0401' + 0xA8);
			case '\u0402':// Ђ
			case '\u0403':// Ѓ
				// Grouped cases offset from the group's first char: U+0403 gives 0x81, and
				// likewise U+040C gives 0x8D and U+2021 gives 0x87.
				return (byte) (c - '\u0402' + 0x80);
			case '\u0404':// Є
				return (byte) (c - '\u0404' + 0xAA);
			case '\u0405':// Ѕ
				return (byte) (c - '\u0405' + 0xBD);
			case '\u0406':// І
				return (byte) (c - '\u0406' + 0xB2);
			case '\u0407':// Ї
				return (byte) (c - '\u0407' + 0xAF);
			case '\u0408':// Ј
				return (byte) (c - '\u0408' + 0xA3);
			case '\u0409':// Љ
			case '\u040C':// Ќ
				return (byte) (c - '\u0409' + 0x8A);
			case '\u040A':// Њ
				return (byte) (c - '\u040A' + 0x8C);
			case '\u040B':// Ћ
				return (byte) (c - '\u040B' + 0x8E);
			case '\u040E':// Ў
				return (byte) (c - '\u040E' + 0xA1);
			case '\u040F':// Џ
				return (byte) (c - '\u040F' + 0x8F);
			case '\u0410':// А
				return (byte) (c - '\u0410' + 0xC0);
			case '\u0451':// ё
				return (byte) (c - '\u0451' + 0xB8);
			case '\u0452':// ђ
				return (byte) (c - '\u0452' + 0x90);
			case '\u0453':// ѓ
				return (byte) (c - '\u0453' + 0x83);
			case '\u0454':// є
				return (byte) (c - '\u0454' + 0xBA);
			case '\u0455':// ѕ
				return (byte) (c - '\u0455' + 0xBE);
			case '\u0456':// і
				return (byte) (c - '\u0456' + 0xB3);
			case '\u0457':// ї
				return (byte) (c - '\u0457' + 0xBF);
			case '\u0458':// ј
				return (byte) (c - '\u0458' + 0xBC);
			case '\u0459':// љ
			case '\u045C':// ќ
				return (byte) (c - '\u0459' + 0x9A);
			case '\u045A':// њ
				return (byte) (c - '\u045A' + 0x9C);
			case '\u045B':// ћ
				return (byte) (c - '\u045B' + 0x9E);
			case '\u045E':// ў
				return (byte) (c - '\u045E' + 0xA2);
			case '\u045F':// џ
				return (byte) (c - '\u045F' + 0x9F);
			case '\u0490':// Ґ
				return (byte) (c - '\u0490' + 0xA5);
			case '\u0491':// ґ
				return (byte) (c - '\u0491' + 0xB4);
			case '\u2014':// —
				return (byte) (c - '\u2014' + 0x97);
			case '\u2018':// ‘
				return (byte) (c - '\u2018' + 0x91);
			case '\u201A':// ‚
				return (byte) (c - '\u201A' + 0x82);
			case '\u2020':// †
			case '\u2021':// ‡
				return (byte) (c - '\u2020' + 0x86);
			case '\u2022':// •
				return (byte) (c - '\u2022' + 0x95);
			case '\u2030':// ‰
				return (byte) (c - '\u2030' + 0x89);
			case '\u2039':// ‹
				return (byte) (c - '\u2039' + 0x8B);
			case '\u203A':// ›
				return (byte) (c - '\u203A' + 0x9B);
			case '\u20AC':// €
				return (byte) (c - '\u20AC' + 0x88);
			case '\u2116':// №
				return (byte) (c - '\u2116' + 0xB9);
			case '\u2122':// ™
				return (byte) (c - '\u2122' + 0x99);
		}

		// ASCII passes through unchanged; other chars not listed are truncated to their low byte
		// and may collide.
		return (byte) c;
	}

	public final static void loadTextResources(final String path) {
		// Holds slots 0..136; any line whose number is outside that range, or not a number, goes
		// into CarGame.requestParams instead.
		Engine.texts = new byte[137][];

		InputStream fis = openResource(path);

		final DataInputStream is = new DataInputStream(fis);

		String tmp = null;

		try {
			// readUTF throws EOFException at the end rather than returning null, so the loop
			// actually ends in the empty catch below.
			while ((tmp = is.readUTF()) != null) {

				final int where = tmp.indexOf(':');
				int len = tmp.length(), actStart = 0;

				if (where > -1) {
					// The first character before the number is skipped: "#12: Hi|there" stores
					// "Hi\nthere" at slot 12. Lines without ':' are ignored.
					final String n = tmp.substring(1, where);
					actStart = where + 1;

					while (actStart < len && tmp.charAt(actStart) == ' ')
						actStart++; // skip leading spaces

					tmp = tmp.substring(actStart, len);

					try {
						actStart = Integer.parseInt(n);
					} catch (final NumberFormatException e) {
						actStart = -1;
					}

					if (actStart != -1 && actStart < Engine.texts.length) {
						Engine.texts[actStart] = stringToBytes(tmp.replace('|', '\n'));

						// These slots keep their own line breaks and are not width-wrapped.
						if (actStart != 91 && actStart != 96 && actStart != 97 && actStart != 98 && actStart != 131) GameUtils
								.wrapTextToWidth(Engine.texts[actStart]);

					} else
						CarGame.requestParams.put(n, tmp);

				}
			} // while : lines
		} // try
		catch (final Exception e) {
		}

		try {
			is.close();
			if (fis != null) fis.close();
		} catch (final Exception e1) {
		}

		// Derived from the same table row that loadEncodedResource reads, so changing
		// globalCounters[20] affects both.
		Renderer.lastIndex = (short) (globalCounters[20][0] - 21);

		System.gc();
	}

	// inserts line breaks at spaces until the measured width fits
	final static void wrapTextToWidth(final byte data[]) {
		// Only if the second measured width exceeds 227 does it try numRows = 2, 3 and so on, each
		// time starting from a fresh copy of the original bytes. For each r below numRows it
		// starts at length*r/numRows and turns the next space into a newline; with 40 bytes and
		// two rows, the first space from index 20 on becomes the break. The first layout that fits
		// is copied back into data.
		int numRows = 2;

		RichText.wrap(data);

		if (RichText.getWidth(1) > 227) {

			final byte tmp[] = new byte[data.length];

			do {
				System.arraycopy(data, 0, tmp, 0, tmp.length);

				for (int r = 1, e; r < numRows; r++) {

					e = tmp.length * r / numRows;

					while (e < tmp.length && tmp[e] != 0x20)
						e++;

					if (e < tmp.length) tmp[e] = 0x0A;
				}

				RichText.wrap(tmp);

				if (RichText.getWidth(1) <= 227) {
					System.arraycopy(tmp, 0, data, 0, data.length);

					return;
				}

				numRows++;

			} while (true);
		}
	}

	static void refreshAndWait() {
		// Releases RichText's shared state, then pauses 200 ms with a garbage collection first.
		RichText.releaseShared();
		sleepMillis(200);
	}

	final static void sleepMillis(final int time) {
		// Collects garbage even when time is zero or negative; an interrupted sleep is ignored.
		System.gc();

		if (time > 0) try {
			Thread.sleep(time);
		} catch (final Exception e1) {
		}
	}

	/**
	 * Writes {hue 0..360, lightness 0..360, saturation 0..360, alpha}, rounding each integer
	 * division by adding half the divisor. Pure red 0xFFFF0000 gives {0, 180, 360, 255}. Greys get
	 * saturation 0 and hue 240.
	 */
	final static void argbToHsl(final int hsl[], final int argb) {
		int max, min;
		hsl[3] = (argb) >>> 24;

		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = (argb) & 0xFF;

		max = Math.max(Math.max(r, g), b);
		min = Math.min(Math.min(r, g), b);

		hsl[1] = ((max + min) * 360 + 255) / 510;

		if (max == min) {
			hsl[2] = 0;
			hsl[0] = 240;
			return;
		}

		// Saturation uses max+min below mid lightness and 510-max-min above it, so both halves
		// span 0..360.
		if (hsl[1] <= 180) hsl[2] = (((max - min) * 360 + (max + min) / 2) / (max + min));
		else
			hsl[2] = ((max - min) * 360 + (2 * 255 - max - min) / 2) / (2 * 255 - max - min);

		// hue calculation
		final int dr = ((max - r) * 60 + (max - min) / 2) / (max - min);

		final int dg = ((max - g) * 60 + (max - min) / 2) / (max - min);

		final int db = ((max - b) * 60 + (max - min) / 2) / (max - min);

		if (r == max) hsl[0] = db - dg;
		else if (g == max) hsl[0] = 120 + dr - db;
		else
			hsl[0] = 240 + dg - dr;

		if (hsl[0] < 0) hsl[0] += 360;
		if (hsl[0] > 360) hsl[0] -= 360;
	}

	/**
	 * Reads bytes up to CR and drops the byte after it. Bytes are cast straight to char, so values
	 * above 127 become chars from U+FF80 upward. An empty line returns null, and end of stream
	 * throws EOFException.
	 */
	static String readLine(final DataInputStream dis) throws IOException {
		final StringBuffer buf = new StringBuffer();
		byte i = 0;

		while ((i = dis.readByte()) != 0x0D)
			buf.append((char) i);

		i = dis.readByte();

		if (buf.length() > 0) return buf.toString();
		return null;
	}

	/**
	 * Inverse of argbToHsl on the same 0..360 scales: {0, 180, 360, 255} gives q=360 and p=0, then
	 * channels 255, 0 and 0, so the result is 0xFFFF0000 again. Zero saturation gives a grey of
	 * lightness*255/360.
	 */
	static int hslToArgb(final int hsl[]) {
		int r, g, b, q, p;

		if (hsl[2] == 0) r = g = b = hsl[1] * 255 / 360; // Color is grayscale.
		else {
			if (hsl[1] <= 180) q = (hsl[1] * (360 + hsl[2]) + 360 / 2) / 360;
			else
				q = hsl[1] + hsl[2] - (hsl[1] * hsl[2] + 360 / 2) / 360;

			p = 2 * hsl[1] - q;
			r = ((hueToChannel(p, q, hsl[0] + 120) * 255) + 360 / 2) / 360;
			g = ((hueToChannel(p, q, hsl[0]) * 255) + 360 / 2) / 360;
			b = ((hueToChannel(p, q, hsl[0] - 120) * 255) + 360 / 2) / 360;
		}

		return setArgb(hsl[3], r, g, b);
	}

	/**
	 * Wraps t once into range, then ramps from p to q over 0..60, holds q up to 180, ramps back
	 * down to p by 240, and stays at p above that.
	 */
	private static int hueToChannel(final int p, final int q, int t) {
		if (t < 0) t += 360;
		if (t > 360) t -= 360;

		return (t < 60) ? p + ((q - p) * t + 60 / 2) / 60 : (t < 180) ? q : t < 240 ? p + ((q - p) * (240 - t) + 60 / 2) / 60 : p;
	}

	static int hexDigitValue(final int hexDigit) {
		// Uses ASCII codes: '0'-'9' give 0-9, and letters of either case give 10-35, so 'G' gives
		// 16. Anything else gives 0.
		if (hexDigit >= 48 && hexDigit <= 57) return (hexDigit - 48);
		else if (hexDigit >= 65 && hexDigit <= 90) return (hexDigit - 65 + 10);
		else if (hexDigit >= 97 && hexDigit <= 122) return (hexDigit - 97 + 10);

		return 0;
	}

	final static void platformLaunch(final String destination, boolean exitAfter) {

		HSpeed.busy = true;

		try {
			// A true return means the platform will only serve the request once the MIDlet exits,
			// so exiting is forced.
			if (Engine.midlet.platformRequest(destination)) exitAfter = true;
		} catch (final Throwable e) {

			HSpeed.busy = false;
			if (exitAfter) Engine.midlet.saveAndExit();
			return;

		}

		HSpeed.busy = false;

		if (exitAfter) Engine.midlet.saveAndExit();
		else
			GameUtils.sleepMillis(50);

	}

	public static long crc32(final String text) {

		if (crcTable == null) {
			int n, k, c;

			// Builds the reflected CRC-32 table with polynomial 0xEDB88320, one entry per byte
			// value.
			crcTable = new int[256];

			for (n = 0; n < 256; n++) {
				c = n;

				k = 8;

				while (--k >= 0)
					if ((c & 1) != 0) c = 0xedb88320 ^ (c >>> 1);
					else
						c = c >>> 1;

				crcTable[n] = c;
			}
		}

		// Uses the platform's default encoding, so non-ASCII text can hash differently across
		// devices.
		final byte strBuf[] = text.getBytes();

		int blength = strBuf.length;
		int bufPtr = 0;
		// Starts from all ones and inverts at the end, as standard CRC-32 does; "123456789" gives
		// 0xCBF43926.
		int crc = 0xffffffff;

		while (--blength >= 0)
			crc = crcTable[(crc ^ strBuf[bufPtr++]) & 0xff] ^ (crc >>> 8);

		// Masking with 0xffffffffL returns the 32-bit value as a non-negative long.
		return ~crc & 0xffffffffL;
	}

	final static void initBase64Alphabet() {

		int idx = 0;

		// Fills the standard Base64 order: A-Z, a-z, 0-9, '+', '/'.
		for (char c = 'A'; c <= 'Z'; c++)
			base64Alphabet[idx++] = c;

		for (char c = 'a'; c <= 'z'; c++)
			base64Alphabet[idx++] = c;

		for (char c = '0'; c <= '9'; c++)
			base64Alphabet[idx++] = c;

		base64Alphabet[idx++] = '+';
		base64Alphabet[idx] = '/';
	}

	public final static String base64Encode(final String text) {
		// Encodes the string's bytes in the default encoding; initBase64Alphabet must have run
		// first.
		final byte bt[] = text.getBytes();
		return new String(base64EncodeChars(bt, bt.length));
	}

	private static char[] base64EncodeChars(final byte[] bt, final int iLenDecoded) {

		// The number of meaningful output chars is ceil(4n/3), while the array is rounded up to a
		// multiple of 4; slots from iLenEncoded on become '='. "Ma" (n=2) gives 3 meaningful chars
		// in 4 slots: "TWE=".
		final int iLenEncoded = ((iLenDecoded << 2) + 2) / 3;

		final char chTmp[] = new char[((iLenDecoded + 2) / 3) << 2];

		int idxDecode = 0;
		int idxEncode = 0;

		while (idxDecode < iLenDecoded) {
			int b0, b1, b2;

			b0 = bt[idxDecode++] & 0xFF;

			// Missing trailing bytes are treated as 0; their output positions are replaced by '='
			// below.
			b1 = (idxDecode < iLenDecoded ? bt[idxDecode++] & 0xFF : 0);

			b2 = (idxDecode < iLenDecoded ? bt[idxDecode++] & 0xFF : 0);

			final int o0, o1, o2, o3;

			o0 = b0 >>> 2;

			o1 = ((b0 & 3) << 4) | (b1 >>> 4);

			o2 = ((b1 & 0xF) << 2) | (b2 >>> 6);

			o3 = b2 & 0x3F;

			chTmp[idxEncode++] = base64Alphabet[o0];

			chTmp[idxEncode++] = base64Alphabet[o1];

			// The index is compared before it is incremented, so exactly the padding positions get
			// '='.
			chTmp[idxEncode] = idxEncode < iLenEncoded ? base64Alphabet[o2] : '=';
			idxEncode++;

			chTmp[idxEncode] = idxEncode < iLenEncoded ? base64Alphabet[o3] : '=';
			idxEncode++;
		}

		return chTmp;

	}

}
