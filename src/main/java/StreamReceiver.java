/*
 * Background thread that decodes 33-byte coded frames from an input stream and writes the audio
 * into a CircularBuffer as an .au stream. run first writes a 32-byte header (encoding 1, 8000 Hz,
 * one channel, unknown size). It then loops: readFrames collects up to 330 bytes, and
 * processFrames decodes each frame into 160 samples, resamples them to 8000 Hz when needed and
 * writes them out. After each frame the thread sleeps in proportion to how far the buffer fill
 * exceeds targetFill. A short read marks the buffer at end and stops the loop.
 */
import java.io.InputStream;

final class StreamReceiver extends Thread {
	Decoder decoder;
	byte[] spare, frame;
	short pcm16[], resampled[];
	byte samples[], resampledBytes[];
	MuLawCodec muLaw = new MuLawCodec();
	CircularBuffer buffer;
	InputStream input;
	int frameLength;
	boolean running;
	long targetFill;
	Resampler resampler;

	private final void setRate(int inputRate) {
		// A resampler is made only for rates other than the 8000 Hz the header declares; whether
		// it is null picks the path in writeSamples.
		if (inputRate != 8000) {
			resampler = new Resampler();
			resampler.setInputRate(inputRate);
			resampler.setOutputRate(8000L);
		}
	}

	private final void writeHeader() {
		byte[] header = new byte[32];
		int i;
		
		// SND Magic Number
		header[0] = 46;
		header[1] = 115;
		header[2] = 110;
		header[3] = 100;
		
		// Data Offset
		long dataOffset = 32;
		for (i = 0; i < 4; i++)
			header[4 + i] = (byte)(dataOffset >> (8 * (3 - i)));

		// Data Size (unknown)
		long size = 0xFFFFFFFF;
		for (i = 0; i < 4; i++)
			header[8 + i] = (byte)(size >> (8 * (3 - i)));
		
		// Data Encoding
		long encoding = 1;
		for (i = 0; i < 4; i++)
			header[12 + i] = (byte)(encoding >> (8 * (3 - i)));
		
		// Sample Rate
		long sampleRate = 8000;
		for (i = 0; i < 4; i++)
			header[16 + i] = (byte)(sampleRate >> (8 * (3 - i)));

		// Channels
		long channels = 1;
		for (i = 0; i < 4; i++)
			header[20 + i] = (byte)(channels >> (8 * (3 - i)));
		
		// 8 Bytes of Zeroes
		long zero = 0;
		for (i = 0; i < 4; i++)
			header[24 + i] = (byte)(zero >> (8 * (3 - i)));
		for (i = 0; i < 4; i++)
			header[28 + i] = (byte)(zero >> (8 * (3 - i)));
		
		i = 0;
		// write may take fewer bytes than asked, so it loops until the whole header is in.
		while (i < header.length)
			i += buffer.write(header, i, header.length - i);
	}
	
	public StreamReceiver(InputStream input, CircularBuffer buffer, int inputRate) {
		this.input = input;
		this.buffer = buffer;
		initBuffers(inputRate);
	}
	
	private final void initBuffers(int inputRate) {
		setRate(inputRate);
		if (resampler != null) {
			pcm16 = new short[160];
			resampled = new short[1024];
			resampledBytes = new byte[1024];
		}
		decoder = new Decoder();
		frame = new byte[330];
		samples = new byte[160];
		targetFill = buffer.capacity() >> 1; // 50%
	}
	
	public final int decodeSample(byte gsm, long previous) {
		return decoder.process(gsm, previous);
	}
	
	public final void setTargetFill(long v) {
		targetFill = v;
	}
	
	private final void readFrames() {
		int amount = 0, total;
		// Stops at 330 bytes (ten frames), at end of stream, or on an exception; frameLength keeps
		// what actually arrived.
		for (total = 0; total < 330; total += amount) {
			try {
				amount = input.read(frame, total, 330 - total);
			} catch (Exception exception) {
				amount = -1;
			}
			if (amount <= 0)
				break;
		}
		frameLength = total;
	}
	
	private final void writeSamples() {
		byte[] data = samples;
		int amount = 160;
		if (resampler != null) {
			// With a resampler, the 16-bit samples are converted and mu-law encoded into
			// resampledBytes; otherwise the decoder's byte samples are written unchanged.
			amount = resampler.process(pcm16, 0, amount, resampled);
			for (int i = 0; i < amount; i++)
				resampledBytes[i] = (byte)muLaw.encode(resampled[i]);
			data = resampledBytes;
		}
		int offset = 0;
		while (offset < amount) {
			offset += buffer.write(data, offset, amount - offset);
			yield();
		}
	}
	
	private final void processFrames() {
		int offset;
		for (offset = 0; offset + 33 <= frameLength; offset += 33) { // 33 bytes per frame
			decoder.decodeFrame(frame, offset, samples, pcm16);
			writeSamples();
			
			long available = buffer.available();
			// Sleep time in milliseconds is the excess over targetFill divided by 1.65; e.g. 6600
			// bytes available with a target of 3300 gives 2000 ms. A drained buffer that is marked
			// at end reports -1, so no sleep follows.
			long amount = (long) ((available - targetFill) / 1.65);
			
			if (amount > 0) {
				try {
					sleep(amount);
				} catch (Exception exception) {}
			}
		}
		// Fewer than 330 bytes means the stream ended; any partial trailing frame is dropped.
		if (offset < 330) {
			buffer.markEof();
			running = false;
		}
	}
	
	public void run() {
		running = true;
		writeHeader();
		while (running) {
			readFrames();
			processFrames();
			yield();
		}
	}
}
