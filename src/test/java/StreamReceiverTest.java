/*
 * Tests StreamReceiver on a tone encoded here, measuring its output: the AU header, the byte
 * counts per frame, and the tone's frequency counted back from the mu-law bytes.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import org.junit.Test;
import org.tritonus.lowlevel.gsm.Encoder;
import org.tritonus.share.sampled.TConversionTool;

public class StreamReceiverTest {
	/** n GSM 06.10 frames of a 440 Hz sine at 8000 samples a second. */
	static byte[] frames(int n) {
		Encoder encoder = new Encoder();
		short[] pcm = new short[160];
		byte[] frame = new byte[33], gsm = new byte[33 * n];
		for (int f = 0; f < n; f++) {
			for (int i = 0; i < 160; i++)
				pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (160 * f + i) / 8000));
			encoder.encode(pcm, frame);
			System.arraycopy(frame, 0, gsm, 33 * f, 33);
		}
		return gsm;
	}

	/** Runs a receiver over n frames and returns all it wrote, which must end with -1. */
	static byte[] receive(int n, int rate, long targetFill) throws Exception {
		CircularBuffer buffer = new CircularBuffer();
		StreamReceiver receiver = new StreamReceiver(new ByteArrayInputStream(frames(n)), buffer, rate);
		if (targetFill >= 0)
			receiver.setTargetFill(targetFill);
		receiver.start();
		receiver.join(10000);
		byte[] out = new byte[buffer.capacity()];
		int total = 0, amount;
		// The receiver has finished, so reading until read stops returning bytes drains everything
		// it wrote.
		while ((amount = buffer.read(out, total, out.length - total)) > 0)
			total += amount;
		assertEquals(-1, amount);
		return Arrays.copyOf(out, total);
	}

	/** The tone's frequency in the mu-law bytes after the header and the first frame. */
	static double frequency(byte[] au) {
		int crossings = 0;
		boolean low = false;
		for (int i = 32 + 160; i < au.length; i++) {
			short sample = TConversionTool.ulaw2linear(au[i]);
			// A crossing counts only when a sample rises above 1000 after one below -1000, giving
			// one count per cycle that noise near zero cannot add to.
			if (sample < -1000)
				low = true;
			else if (low && (sample > 1000)) {
				low = false;
				crossings++;
			}
		}
		// Cycles per byte times 8000: 440 crossings over 8000 bytes give 440 Hz.
		return crossings * 8000.0 / (au.length - 32 - 160);
	}

	@Test
	public void decodesFramesAfterAnAuHeader() throws Exception {
		byte[] au = receive(20, 8000, -1);
		// AU fields: magic, data offset 32, size -1 for unknown, encoding 1 for 8-bit mu-law, rate
		// 0x1F40 = 8000, one channel, then eight zero bytes.
		byte[] header = {'.', 's', 'n', 'd', 0, 0, 0, 32, -1, -1, -1, -1, 0, 0, 0, 1, 0, 0, 0x1F, 0x40, 0, 0, 0, 1,
				0, 0, 0, 0, 0, 0, 0, 0};
		assertArrayEquals(header, Arrays.copyOf(au, 32));
		assertEquals(32 + 20 * 160, au.length);
		assertEquals(440, frequency(au), 20);
	}

	@Test
	public void aReadErrorEndsTheStreamAfterTheFramesBeforeIt() throws Exception {
		final byte[] gsm = frames(3);
		CircularBuffer buffer = new CircularBuffer();
		StreamReceiver receiver = new StreamReceiver(new InputStream() {
			int next;

			public int read() throws IOException {
				if (next == gsm.length)
					throw new IOException("broken");
				return gsm[next++] & 0xFF;
			}
		}, buffer, 8000);
		receiver.start();
		receiver.join(10000);
		assertTrue(buffer.eof);
		// The three frames read before the exception give the header plus 3 times 160 bytes, and
		// the buffer is still marked ended.
		assertEquals(32 + 3 * 160, buffer.available());
	}

	@Test
	public void decodeSampleKeepsThePreviousLagOutOfRange() {
		StreamReceiver receiver = new StreamReceiver(new ByteArrayInputStream(new byte[0]), new CircularBuffer(), 8000);
		assertEquals(40, receiver.decodeSample((byte) 40, 77));
		assertEquals(120, receiver.decodeSample((byte) 120, 77));
		assertEquals(77, receiver.decodeSample((byte) 39, 77));
		assertEquals(77, receiver.decodeSample((byte) 121, 77));
	}

	@Test
	public void sleepsWhileTheBufferIsAboveTarget() throws Exception {
		long start = System.nanoTime();
		receive(1, 8000, 0);
		// 192 bytes over a target of 0 sleep 192 / 1.65 = 116 ms.
		assertTrue((System.nanoTime() - start) / 1000000 >= 116);
	}

	@Test
	public void resamplesOtherRatesTo8000() throws Exception {
		byte[] au = receive(20, 16000, -1);
		// A 160-sample frame at 16000 becomes 80 samples at 8000, and the tone built for 8000
		// plays twice as high.
		assertEquals(32 + 20 * 80, au.length, 1);
		assertEquals(880, frequency(au), 40);
		// 11025 carries a fractional position from block to block.
		au = receive(20, 11025, -1);
		// 20 times 160 times 8000 / 11025 is 2321 in integer math, and the tone scales to 440
		// times 11025 / 8000 = 606 Hz.
		assertEquals(32 + 20 * 160 * 8000 / 11025, au.length, 1);
		assertEquals(440 * 11025 / 8000, frequency(au), 30);
	}
}
