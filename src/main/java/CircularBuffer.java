/*
 * Fixed-size byte ring that passes data from a producer thread, which calls write or fill, to a
 * consumer thread, which calls read. count holds the stored bytes, so equal read and write
 * positions mean empty when count is zero and full otherwise. Writers wait while the ring is full,
 * and readers wait while it is empty and not marked at end. Each transfer calls notify to wake the
 * other side.
 */
import java.io.IOException;
import java.io.InputStream;

public final class CircularBuffer {
	byte[] data;
	int writePos, readPos, count, capacity;
	boolean eof;
	
	private final void init(int size) {
		data = new byte[size];
		count = 0;
		readPos = 0;
		writePos = 0;
		eof = false;
	}
	
	private final synchronized int readInternal(byte[] buffer, int offset, int amount) {
		int length, span, room, chunk, total;
		length = buffer.length;
		total = 0;
		do {
			// Contiguous readable run: up to writePos, or to the array end when the data wraps or
			// the ring is full. Example: capacity 8, readPos 6, writePos 2 gives -4, so span
			// becomes 2 and the rest is read from 0 on the next pass.
			span = writePos - readPos;
			if ((span < 0) || ((span == 0) && (count > 0)))
				span = capacity - readPos;
			room = length - offset;
			chunk = amount;
			if (chunk > span)
				chunk = span;
			if (chunk > room)
				chunk = room;
			if (chunk == 0)
				return total;
			System.arraycopy(data, readPos, buffer, offset, chunk);
			offset += chunk;
			readPos += chunk;
			amount -= chunk;
			count -= chunk;
			total += chunk;
			
			if (readPos >= capacity)
				readPos = 0;
			// The caller's offset also wraps to 0, so a request running past the end of its array
			// continues at its start.
			if (offset >= length)
				offset = 0;
		} while ((count > 0) & (amount > 0));
		return total;
	}
	
	private final synchronized int writeInternal(byte[] buffer, int offset, int amount) {
		int length, room, span, chunk, total;
		length = buffer.length;
		total = 0;
		do {
			room = length - offset;
			// Contiguous free run: up to readPos, or to the array end when free space wraps or the
			// ring is empty.
			span = readPos - writePos;
			if ((span < 0) || ((span == 0) && (count == 0)))
				span = capacity - writePos;
			chunk = amount;
			if (chunk > span)
				chunk = span;
			if (chunk > room)
				chunk = room;
			if (chunk == 0)
				return total;
			System.arraycopy(buffer, offset, data, writePos, chunk);
			offset += chunk;
			writePos += chunk;
			amount -= chunk;
			count += chunk;
			total += chunk;
			
			if (writePos >= capacity)
				writePos = 0;
			if (offset >= length)
				offset = 0;
		} while ((count < capacity) & (amount > 0));
		return total;
	}
	
	public final synchronized int write(byte[] buffer, int offset, int amount) {
		int i = capacity - count;
		// Blocks until there is room; interruptions are swallowed and the wait repeats.
		while (i == 0) {
			try {
				wait();
			} catch (Exception e) {}
			i = capacity - count;
		}
		i = writeInternal(buffer, offset, amount);
		notify();
		return i;
	}
	
	public final synchronized int fill(InputStream inputstream, int amount) throws IOException {
		int i = capacity - count;
		while (i == 0) {
			try {
				wait();
			} catch (Exception e) {}
			i = capacity - count;
		}
		// Capped by free space and by the run to the array end, so one stream read never wraps; a
		// result of 0 or -1 leaves positions unchanged and is returned as is.
		if (i < amount)
			amount = i;
		i = capacity - writePos;
		if (i > amount)
			i = amount;
		i = inputstream.read(data, writePos, i);
		if (i > 0) {
			writePos += i;
			count += i;
		}
		if (writePos >= capacity)
			writePos = 0;
		notify();
		return i;
	}
	
	public final synchronized int read(byte[] buffer,int offset, int amount) {
		while ((count == 0) && !eof) {
			try {
				wait();
			} catch (Exception e) {}
		}
		if (count == 0 & eof)
			return -1;
		int i = readInternal(buffer, offset, amount);
		notify();
		return i;
	}
	
	public final synchronized void markEof() {
		eof = true;
		notify();
	}
	
	public final synchronized void reset(){
		count = 0;
		readPos = 0;
		writePos = 0;
		eof = false;
	}
	
	public final synchronized int available() {
		// Gives -1 only once the buffer is marked at end and drained.
		if (!eof)
			return count;
		if (count == 0)
			return -1;
		return count;
	}

	public final int capacity() {
		return capacity;
	}
	
	static int DEFAULT_CAPACITY = 0x8000;
	
	public CircularBuffer() {
		init(DEFAULT_CAPACITY);
		capacity = DEFAULT_CAPACITY;
	}
	
	public CircularBuffer(int size) {
		init(size);
		capacity = size;
	}
}
