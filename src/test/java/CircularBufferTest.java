/*
 * Tests CircularBuffer's blocking between threads: a reader waiting on an empty buffer wakes at
 * markEof, and a writer waits while the buffer is full. It also checks that available reports -1
 * once the end is marked and drained, and 0 after reset.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import org.junit.Test;

public class CircularBufferTest {
	/**
	 * Spins until the thread is parked in a wait, so the next call acts on a thread that is
	 * already blocked.
	 */
	static void awaitWaiting(Thread thread) {
		while (thread.getState() != Thread.State.WAITING)
			Thread.yield();
	}

	@Test
	public void markEofWakesABlockedReader() throws Exception {
		CircularBuffer buffer = new CircularBuffer(8);
		int[] result = {0};
		Thread reader = new Thread(() -> result[0] = buffer.read(new byte[4], 0, 4));
		reader.start();
		awaitWaiting(reader);
		buffer.markEof();
		reader.join(2000);
		assertEquals(-1, result[0]);
	}

	@Test
	public void wrapsAndBlocksWritersWhileFull() throws Exception {
		CircularBuffer buffer = new CircularBuffer(8);
		byte[] out = new byte[8];
		assertEquals(6, buffer.write(new byte[] {1, 2, 3, 4, 5, 6}, 0, 6));
		assertEquals(6, buffer.read(out, 0, 6));
		// After 6 bytes in and 6 out, 8 more fill capacity 8 by wrapping past the array end, so
		// byte 15 has no room until a read.
		assertEquals(8, buffer.write(new byte[] {7, 8, 9, 10, 11, 12, 13, 14}, 0, 8));
		Thread writer = new Thread(() -> buffer.write(new byte[] {15}, 0, 1));
		writer.start();
		awaitWaiting(writer);
		assertEquals(8, buffer.read(out, 0, 8));
		assertArrayEquals(new byte[] {7, 8, 9, 10, 11, 12, 13, 14}, out);
		writer.join(2000);
		assertEquals(1, buffer.read(out, 0, 8));
		assertEquals(15, out[0]);
	}

	@Test
	public void availableFillEofAndReset() throws Exception {
		CircularBuffer buffer = new CircularBuffer(4);
		ByteArrayInputStream input = new ByteArrayInputStream(new byte[] {1, 2, 3});
		// fill asks for 8 but the stream holds only 3, and the next fill returns -1 at the
		// stream's end.
		assertEquals(3, buffer.fill(input, 8));
		assertEquals(-1, buffer.fill(input, 1));
		buffer.markEof();
		assertEquals(3, buffer.available());
		assertEquals(3, buffer.read(new byte[4], 0, 4));
		assertEquals(-1, buffer.available());
		buffer.reset();
		assertEquals(0, buffer.available());
	}
}
