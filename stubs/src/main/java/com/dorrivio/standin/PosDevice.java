package com.dorrivio.standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Stand-in for the POS peripheral device the com.dorrivio.sdk classes talk to over a Bluetooth
 * serial link: printer and magnetic-card reader, finger-print scanner, two contact smart-card
 * slots, SAM slot, contactless reader and two serial ports behind one mode switch.
 * <p>
 * {@link #out} gathers what the SDK writes, cuts it into frames by their length field (a frame
 * without one is taken as written) and answers each at once, whole, into {@link #in}, whose
 * available() is true. Data the device sends on its own (a card swipe) is queued by the test
 * and pushed one second after the later of the queue call and the last frame received, so that
 * it arrives after the SDK's input flushes.
 */
public class PosDevice {

	public static final int MODE_SAM = 0x90, MODE_FPS = 0x91, MODE_PRINTER = 0x92, MODE_SC1 = 0x93, MODE_SC2 = 0x94,
			MODE_SP1 = 0x96, MODE_CL = 0x98, MODE_SP2 = 0x99;

	private final ArrayDeque<Byte> rx = new ArrayDeque<Byte>();
	private final List<byte[]> pending = new ArrayList<byte[]>();
	private final Timer pushTimer = new Timer("PosDevice push", true);
	private long lastFrame = System.currentTimeMillis();
	/** Bytes received that do not yet make a whole frame. */
	private byte[] gathered = new byte[0];

	public int mode = MODE_PRINTER;
	public String serialNumber = "SLNO20240001";
	public String firmware = "GEN V1.9";
	/** Peripheral bits reported by the identity query: FPS, SC1, SC2, SAM. */
	public int peripherals = 0x27;
	public byte[] authKey = "IMPRESSIVE".getBytes(StandardCharsets.US_ASCII);
	public String btName, btAddress;

	public boolean paperPresent = true, batteryLow = false;
	public int batteryMillivolts = 7400;
	/** What went to paper: text lines, "[raster n rows]", "[barcode t data]", "[test print]", "[feed]". */
	public final List<String> printed = new ArrayList<String>();

	/** Inserted cards by slot mode (MODE_SC1, MODE_SC2, MODE_SAM): their ATR; files of each card. */
	private final Map<Integer, byte[]> cardAtr = new LinkedHashMap<Integer, byte[]>();
	private final Map<Integer, Boolean> cardPowered = new LinkedHashMap<Integer, Boolean>();
	private final Map<Integer, Map<Integer, byte[]>> cardFiles = new LinkedHashMap<Integer, Map<Integer, byte[]>>();
	private final Map<Integer, Integer> cardSelected = new LinkedHashMap<Integer, Integer>();
	/** Contactless card in the field: its UID, or null. */
	public byte[] clUid;

	/** Seed of the finger on the scanner, or null for none; quality 1 good, 0 bad. */
	public byte[] finger;
	public int fingerQuality = 1;
	public int imageWidth = 256;
	private int dbMaxRecords = -1, dbFingers, dbType;
	private final Map<String, List<byte[]>> db = new LinkedHashMap<String, List<byte[]>>();

	/** Bytes the device received on serial port 1 or 2 (raw passthrough). */
	public final ByteArrayOutputStream serialReceived = new ByteArrayOutputStream();
	/** The serial port's peer echoes what it receives (a loop-back plug) when true. */
	public boolean serialLoopback = true;

	public final InputStream in = new InputStream() {
		@Override
		public int available() {
			synchronized (rx) {
				return rx.size();
			}
		}

		@Override
		public int read() throws IOException {
			synchronized (rx) {
				long end = System.currentTimeMillis() + 5000;
				while (rx.isEmpty()) {
					long wait = end - System.currentTimeMillis();
					if (wait <= 0)
						return -1;
					try {
						rx.wait(wait);
					} catch (InterruptedException e) {
						throw new IOException(e);
					}
				}
				return rx.poll() & 0xFF;
			}
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0)
				return 0;
			int first = read();
			if (first < 0)
				return -1;
			b[off] = (byte) first;
			int n = 1;
			synchronized (rx) {
				while (n < len && !rx.isEmpty())
					b[off + n++] = rx.poll();
			}
			return n;
		}
	};

	public final OutputStream out = new OutputStream() {
		@Override
		public void write(int b) {
			write(new byte[] { (byte) b }, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			if (len > 0)
				gather(Arrays.copyOfRange(b, off, off + len));
		}
	};

	private void reply(byte[]... parts) {
		synchronized (rx) {
			for (byte[] p : parts)
				for (byte x : p)
					rx.add(x);
			rx.notifyAll();
		}
	}

	private static byte[] b(int... v) {
		byte[] r = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			r[i] = (byte) v[i];
		return r;
	}

	private static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p, 0, p.length);
		return o.toByteArray();
	}

	// ---- what the test does to the device ----

	public void insertCard(int slotMode, byte[] atr) {
		cardAtr.put(slotMode, atr);
		cardPowered.put(slotMode, false);
		Map<Integer, byte[]> files = new LinkedHashMap<Integer, byte[]>();
		files.put(0x3F00, new byte[0]);
		cardFiles.put(slotMode, files);
	}

	/** Swipes a card: one track frame 8A D0|D1|D3 enc(data) 04 LRC per non-null track. */
	public void swipeCard(String track1, String track2, String track3) {
		String[] t = { track1, track2, track3 };
		int[] mark = { 0xD0, 0xD1, 0xD3 };
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < 3; i++) {
			if (t[i] == null)
				continue;
			byte[] enc = encodeTrack(t[i].getBytes(StandardCharsets.ISO_8859_1));
			int lrc = mark[i] ^ 0x04;
			for (byte x : enc)
				lrc ^= x & 0xFF;
			byte[] f = cat(b(0x8A, mark[i]), enc, b(0x04, lrc));
			o.write(f, 0, f.length);
		}
		push(o.toByteArray());
	}

	/** The magnetic head's obfuscation, keyed like the firmware's authentication key. */
	private byte[] encodeTrack(byte[] plain) {
		byte[] key = "IMPRESSIVE".getBytes(StandardCharsets.US_ASCII);
		byte[] enc = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			int v = (plain[i] ^ 0xFF) & 0xFF, k = key[i % 10] & 7;
			enc[i] = (byte) (((v << k) | (v >>> (8 - k))) & 0xFF);
		}
		return enc;
	}

	private void push(byte[] data) {
		synchronized (pending) {
			pending.add(data);
		}
		schedulePush();
	}

	private void schedulePush() {
		final long due = Math.max(System.currentTimeMillis(), lastFrame) + 1000;
		pushTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (lastFrame + 1000 > System.currentTimeMillis()) {
					schedulePush();
					return;
				}
				synchronized (pending) {
					for (byte[] p : pending)
						reply(p);
					pending.clear();
				}
			}
		}, due - System.currentTimeMillis());
	}

	// ---- frames from the SDK ----

	private synchronized void gather(byte[] data) {
		gathered = cat(gathered, data);
		int n;
		while (gathered.length > 0 && (n = frameLength(gathered)) <= gathered.length) {
			frame(Arrays.copyOf(gathered, n));
			gathered = Arrays.copyOfRange(gathered, n, gathered.length);
		}
	}

	/** Length of the frame that f starts with, by its length field; f's own without one. */
	private int frameLength(byte[] f) {
		int c0 = f[0] & 0xFF, c1 = f.length > 1 ? f[1] & 0xFF : -1;
		if ((mode == MODE_SP1 || mode == MODE_SP2) && c0 != 0x8A)
			return f.length;
		if (c0 == 0x8A && c1 >= 0xE1 && c1 <= 0xE7 && f.length >= 4)
			return 5 + (((f[2] & 0xFF) << 8) | (f[3] & 0xFF));
		if (c0 == 0x8A && c1 == 0xC5 && f.length >= 5)
			return 6 + (((f[3] & 0xFF) << 8) | (f[4] & 0xFF));
		if (c0 == 0x8A && c1 == 0xC6 && f.length >= 4)
			return 5 + 48 * (((f[2] & 0xFF) << 8) | (f[3] & 0xFF));
		if (c0 == 0x8A && c1 == 0xCB && f.length >= 4)
			return 5 + (f[3] & 0xFF);
		if (c0 == 0x42 && f.length >= 3)
			return 4 + (f[2] & 0xFF);
		if (c0 == 0x00 && f.length > 6 && (f[2] & 0xFF) == 0xFF)
			return 7 + (f[3] & 0xFF);
		return f.length;
	}

	private synchronized void frame(byte[] f) {
		lastFrame = System.currentTimeMillis();
		int c0 = f[0] & 0xFF, c1 = f.length > 1 ? f[1] & 0xFF : -1;
		if (c0 == 0x8A && c1 == 0xC9 && f.length == 5) {
			mode = f[2] & 0xFF;
			reply(b(0x80));
		} else if ((mode == MODE_SP1 || mode == MODE_SP2) && c0 != 0x8A) {
			serialReceived.write(f, 0, f.length);
			if (serialLoopback)
				reply(f);
		} else if (c0 == 0x8A) {
			command(f, c1);
		} else if (c0 == 0x42 && f.length >= 4) {
			gbp(f);
		} else if (c0 == 0x00 && f.length > 6 && (f[2] & 0xFF) == 0xFF) {
			pn532(f);
		} else if (c0 == 0xAA) {
			reply(b(0xAA, 0xAA));
		} else if (c0 == 0x01 || (c0 == 0x00 && c1 == 0x80)) {
			reply(b(c0, 0x00));
		}
	}

	private void command(byte[] f, int cmd) {
		switch (cmd) {
		case 0xC9:
			if (f.length == 13) {
				reply(b(Arrays.equals(Arrays.copyOfRange(f, 2, 12), authKey) ? 0x80 : 0x60));
			} else if (f.length == 24 && (f[2] & 0xFF) == 0x95) {
				boolean ok = Arrays.equals(Arrays.copyOfRange(f, 3, 13), authKey);
				if (ok)
					authKey = Arrays.copyOfRange(f, 13, 23);
				reply(b(ok ? 0x80 : 0x60));
			}
			break;
		case 0xC8:
			mode = MODE_PRINTER;
			reply(b(0x80));
			break;
		case 0xC7:
			reply(b(0x80));
			break;
		case 0xCA:
			reply(b(0x8A, 0xCA), firmware.getBytes(StandardCharsets.US_ASCII), b(0x04));
			break;
		case 0xCD:
			if ((f[2] & 0xFF) == 0x99)
				reply(b(0x8A, 0xCD, 0x99), serialNumber.getBytes(StandardCharsets.US_ASCII), b(0x04));
			else
				reply(b(0x8A, 0xCD, 0x95, 0x00, peripherals, 0x04));
			break;
		case 0xD8: {
			int al = f[2] & 0xFF, nl = f[5 + al] & 0xFF;
			btAddress = new String(f, 4, al, StandardCharsets.ISO_8859_1);
			btName = new String(f, 6 + al, nl, StandardCharsets.ISO_8859_1);
			reply(b(0x80));
			break;
		}
		default:
			if (cmd >= 0xC1 && cmd <= 0xCB && mode == MODE_PRINTER)
				printer(f, cmd);
			else if (cmd >= 0xE1 && cmd <= 0xE7)
				fps(f, cmd);
			else
				reply(b(0x60));
		}
	}

	// ---- printer: 0x80 done, 0x60 refused ----

	private void printer(byte[] f, int cmd) {
		if (cmd == 0xC4) {
			reply(b(0x8A, 0xC4, (batteryLow ? 1 : 0) | (paperPresent ? 2 : 0), batteryMillivolts >> 8, batteryMillivolts, 0x04));
			return;
		}
		if (!paperPresent && cmd != 0xC3) {
			reply(b(0x60));
			return;
		}
		switch (cmd) {
		case 0xC1:
			printed.add("[test print]");
			break;
		case 0xC2:
			printed.add("[feed]");
			break;
		case 0xC3:
			break;
		case 0xC5: {
			int len = ((f[3] & 0xFF) << 8) | (f[4] & 0xFF);
			printed.add(new String(f, 5, len, StandardCharsets.ISO_8859_1));
			break;
		}
		case 0xC6: {
			int rows = ((f[2] & 0xFF) << 8) | (f[3] & 0xFF);
			if (rows * 48 != f.length - 5) {
				reply(b(0x60));
				return;
			}
			printed.add(rows == 0 ? "[logo]" : "[raster " + rows + " rows]");
			break;
		}
		case 0xCB:
			printed.add("[barcode " + (f[2] & 0xFF) + " " + new String(f, 4, f[3] & 0xFF, StandardCharsets.ISO_8859_1) + "]");
			break;
		default:
			reply(b(0x60));
			return;
		}
		reply(b(0x80));
	}

	// ---- smart card / SAM: NAD PCB LEN payload XOR -> NAD PCB LEN status data XOR ----

	private void gbp(byte[] f) {
		int slot = mode;
		byte[] payload = Arrays.copyOfRange(f, 3, 3 + (f[2] & 0xFF));
		if ((payload[0] & 0xFF) == 0x0A) {
			reply(b(0xF6));
			return;
		}
		byte[] atr = cardAtr.get(slot);
		byte[] resp;
		switch (payload[0] & 0xFF) {
		case 0x12:
			if (atr == null) {
				resp = b(0xFB);
			} else {
				cardPowered.put(slot, true);
				resp = cat(b(0x00), atr);
			}
			break;
		case 0x11:
			cardPowered.put(slot, false);
			resp = b(0x00);
			break;
		case 0x17:
			resp = b(0x00, atr == null ? 0x00 : Boolean.TRUE.equals(cardPowered.get(slot)) ? 0x06 : 0x04);
			break;
		case 0x15:
			if (atr == null || !Boolean.TRUE.equals(cardPowered.get(slot)))
				resp = b(atr == null ? 0xFB : 0xA2);
			else
				resp = cat(b(0x00), apdu(slot, Arrays.copyOfRange(payload, 1, payload.length)));
			break;
		default:
			resp = b(0x04);
		}
		byte[] r = cat(b(f[0], f[1], resp.length), resp, b(0));
		int x = 0;
		for (int i = 0; i < r.length - 1; i++)
			x ^= r[i];
		r[r.length - 1] = (byte) x;
		reply(r);
	}

	/** A small ISO 7816-4 card: SELECT by file id, READ/UPDATE BINARY of the selected file. */
	private byte[] apdu(int slot, byte[] a) {
		if (a.length < 4)
			return b(0x67, 0x00);
		Map<Integer, byte[]> files = cardFiles.get(slot);
		int ins = a[1] & 0xFF;
		Integer sel = cardSelected.get(slot);
		switch (ins) {
		case 0xA4: {
			if (a.length < 7)
				return b(0x67, 0x00);
			int id = ((a[5] & 0xFF) << 8) | (a[6] & 0xFF);
			if (!files.containsKey(id))
				return b(0x6A, 0x82);
			cardSelected.put(slot, id);
			return b(0x90, 0x00);
		}
		case 0xB0: {
			if (sel == null)
				return b(0x69, 0x86);
			byte[] data = files.get(sel);
			int offs = ((a[2] & 0x7F) << 8) | (a[3] & 0xFF), le = a.length > 4 ? a[4] & 0xFF : 0;
			if (offs > data.length)
				return b(0x6B, 0x00);
			int n = le == 0 ? data.length - offs : Math.min(le, data.length - offs);
			return cat(Arrays.copyOfRange(data, offs, offs + n), b(0x90, 0x00));
		}
		case 0xD6:
		case 0xD0: {
			if (sel == null)
				return b(0x69, 0x86);
			int offs = ((a[2] & 0x7F) << 8) | (a[3] & 0xFF), lc = a.length > 4 ? a[4] & 0xFF : 0;
			byte[] data = files.get(sel);
			byte[] nd = Arrays.copyOf(data, Math.max(data.length, offs + lc));
			System.arraycopy(a, 5, nd, offs, Math.min(lc, a.length - 5));
			files.put(sel, nd);
			return b(0x90, 0x00);
		}
		case 0xE0: {
			int id = a.length > 6 ? ((a[5] & 0xFF) << 8) | (a[6] & 0xFF) : -1;
			if (id < 0)
				return b(0x67, 0x00);
			if (files.containsKey(id))
				return b(0x6A, 0x89);
			files.put(id, new byte[0]);
			return b(0x90, 0x00);
		}
		default:
			return b(0x6D, 0x00);
		}
	}

	// ---- contactless: PN532 frames, ACK and answer in one piece ----

	private void pn532(byte[] f) {
		int len = f[3] & 0xFF;
		byte[] data = Arrays.copyOfRange(f, 5, 5 + len);
		int cmd = data[1] & 0xFF;
		byte[] answer;
		if (cmd == 0x60 || cmd == 0x4A)
			answer = clUid == null ? b(0x00) : cat(b(0x01, 0x01, 0x00, 0x04, 0x08, clUid.length), clUid);
		else if (cmd == 0x40)
			answer = clUid == null ? b(0x01) : cat(b(0x00), apdu(MODE_CL, Arrays.copyOfRange(data, 3, data.length)));
		else
			answer = b(0x00);
		byte[] body = cat(b(0xD5, cmd + 1), answer);
		int dcs = 0;
		for (byte x : body)
			dcs += x;
		reply(b(0x00, 0x00, 0xFF, 0x00, 0xFF, 0x00), b(0x00, 0x00, 0xFF, body.length, -body.length), body,
				b(-dcs, 0x00));
	}

	// ---- finger-print scanner: 8A cmd LEN(2) payload 04 -> 8A cmd status LEN(4) data 04 ----

	private void fpsReply(int cmd, int status, byte[] data) {
		int n = data.length;
		reply(b(0x8A, cmd, status, n >>> 24, n >>> 16, n >>> 8, n), data, b(0x04));
	}

	/** A template of the finger: type byte, then 63 bytes derived from the finger's seed. */
	public static byte[] template(byte[] seed, int type) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			ByteArrayOutputStream o = new ByteArrayOutputStream();
			o.write(type);
			byte[] h = seed;
			while (o.size() < 64) {
				h = md.digest(h);
				o.write(h, 0, Math.min(h.length, 64 - o.size()));
			}
			return o.toByteArray();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Similarity 0..1000: the share of equal bytes after the type byte. */
	public static int score(byte[] a, byte[] b) {
		if (a.length != b.length || a.length < 2)
			return 0;
		int same = 0;
		for (int i = 1; i < a.length; i++)
			if (a[i] == b[i])
				same++;
		return same * 1000 / (a.length - 1);
	}

	private static List<byte[]> templates(byte[] p, int[] at) {
		List<byte[]> l = new ArrayList<byte[]>();
		int count = p[at[0]++] & 0xFF;
		for (int i = 0; i < count; i++) {
			int n = ((p[at[0]] & 0xFF) << 8) | (p[at[0] + 1] & 0xFF);
			l.add(Arrays.copyOfRange(p, at[0] + 2, at[0] + 2 + n));
			at[0] += 2 + n;
		}
		return l;
	}

	/** Index of the first template scoring at least threshold against probe, or 0xFF. */
	private static int find(byte[] probe, List<byte[]> list, int threshold) {
		for (int i = 0; i < list.size(); i++)
			if (score(probe, list.get(i)) >= threshold)
				return i;
		return 0xFF;
	}

	private void fps(byte[] f, int cmd) {
		if (mode != MODE_FPS) {
			fpsReply(cmd, 0x01, new byte[0]);
			return;
		}
		byte[] p = Arrays.copyOfRange(f, 4, 4 + (((f[2] & 0xFF) << 8) | (f[3] & 0xFF)));
		boolean live = cmd == 0xE1 || cmd == 0xE2 || cmd == 0xE3 || cmd == 0xE5 || (cmd == 0xE6 && p[0] == 5);
		if (live && finger == null) {
			fpsReply(cmd, 0xFF, new byte[0]);
			return;
		}
		switch (cmd) {
		case 0xE1:
			fpsReply(cmd, 0x00, template(finger, p[0]));
			break;
		case 0xE2:
			fpsReply(cmd, 0x00, image(finger));
			break;
		case 0xE3: {
			byte[] t = Arrays.copyOfRange(p, 2, p.length);
			int s = score(template(finger, t[0]), t);
			fpsReply(cmd, 0x00, b(s >= threshold(p) ? 0x02 : 0x03, s >> 8, s));
			break;
		}
		case 0xE4: {
			List<byte[]> l = templates(p, new int[] { 2 });
			fpsReply(cmd, 0x00, b(find(l.get(0), l.subList(1, l.size()), threshold(p))));
			break;
		}
		case 0xE5: {
			List<byte[]> l = templates(p, new int[] { 2 });
			fpsReply(cmd, 0x00, b(l.isEmpty() ? 0xFF : find(template(finger, l.get(0)[0]), l, threshold(p))));
			break;
		}
		case 0xE6:
			database(p);
			break;
		case 0xE7:
			fpsReply(cmd, 0x00, b(finger == null ? 0xFF : 0x00, fingerQuality));
			break;
		}
	}

	private static int threshold(byte[] p) {
		return ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
	}

	/** Grey ridges of the finger: a wave whose angle, period and phase come from its seed. */
	private byte[] image(byte[] seed) {
		byte[] h = template(seed, 0);
		double angle = (h[1] & 0xFF) * Math.PI / 256, period = 6 + (h[2] & 0x07), phase = h[3];
		byte[] img = new byte[imageWidth * 400];
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < imageWidth; x++) {
				double v = Math.sin((x * Math.cos(angle) + y * Math.sin(angle)) * 2 * Math.PI / period + phase);
				img[y * imageWidth + x] = (byte) (128 + 100 * v);
			}
		return img;
	}

	private void database(byte[] p) {
		int op = p[0];
		int ok = 0x00;
		byte[] data = new byte[0];
		boolean exists = dbMaxRecords >= 0;
		switch (op) {
		case 1:
			ok = exists ? 0x00 : 0x01;
			break;
		case 2:
			dbMaxRecords = ((p[1] & 0xFF) << 8) | (p[2] & 0xFF);
			dbFingers = p[3] & 0xFF;
			dbType = p[4];
			db.clear();
			break;
		case 3:
			ok = exists ? 0x00 : 0x01;
			dbMaxRecords = -1;
			db.clear();
			break;
		case 4: {
			int[] at = { 3 };
			List<byte[]> fingers = templates(p, at);
			String id = new String(p, at[0] + 1, p[at[0]] & 0xFF, StandardCharsets.ISO_8859_1);
			boolean dup = false;
			if (p[1] == 1)
				for (byte[] t : fingers)
					dup |= identify(t, 100) != null;
			if (!exists || db.size() >= dbMaxRecords || fingers.size() > dbFingers || p[2] != dbType || dup
					|| db.containsKey(id))
				ok = 0x01;
			else
				db.put(id, fingers);
			break;
		}
		case 5:
		case 6: {
			byte[] probe = op == 5 ? template(finger, dbType) : Arrays.copyOfRange(p, 3, p.length);
			String id = exists ? identify(probe, threshold(Arrays.copyOfRange(p, 1, 3))) : null;
			if (id == null)
				ok = exists ? 0xFF : 0x01;
			else
				data = id.getBytes(StandardCharsets.ISO_8859_1);
			break;
		}
		case 7:
			ok = exists && db.remove(new String(p, 1, p.length - 1, StandardCharsets.ISO_8859_1)) != null ? 0x00 : 0x01;
			break;
		default:
			ok = 0x02;
		}
		fpsReply(0xE6, ok, data);
	}

	private String identify(byte[] probe, int threshold) {
		for (Map.Entry<String, List<byte[]>> e : db.entrySet())
			if (find(probe, e.getValue(), threshold) != 0xFF)
				return e.getKey();
		return null;
	}
}
