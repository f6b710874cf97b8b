/*
 * Plays audio by starting a StreamReceiver thread that feeds a CircularBuffer. Meanwhile the main
 * thread reads that buffer as an InputStream, lets AudioSystem take the format from the stream's
 * header, and copies the audio to a SourceDataLine until the buffer reports its end.
 */
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Plays a GSM 06.10 stream on the sound device: GsmPlayer FILE-OR-URL [SAMPLE-RATE]. Failures are
 * shown in a dialog, after which the program exits with status 1.
 */
public final class GsmPlayer {
	public static void main(String[] args) {
		try {
			InputStream input;
			try {
				// Text that is not a URL throws MalformedURLException and is opened as a file path
				// instead.
				input = new URL(args[0]).openStream();
			} catch (MalformedURLException e) {
				input = new FileInputStream(args[0]);
			}
			int rate = (args.length > 1) ? Integer.parseInt(args[1]) : 8000;
			final CircularBuffer buffer = new CircularBuffer();
			new StreamReceiver(input, buffer, rate).start();
			// BufferedInputStream adds the mark and reset support that getAudioInputStream needs
			// to inspect the header.
			AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(new InputStream() {
				public int read() {
					byte[] one = new byte[1];
					return (read(one, 0, 1) < 0) ? -1 : (one[0] & 0xFF);
				}

				public int read(byte[] data, int offset, int amount) {
					return buffer.read(data, offset, amount);
				}
			}));
			AudioFormat format = audio.getFormat();
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			byte[] data = new byte[4096];
			int amount;
			while ((amount = audio.read(data, 0, data.length)) != -1)
				line.write(data, 0, amount);
			// drain blocks until the queued audio has played, so close does not cut off the end.
			line.drain();
			line.close();
		} catch (Exception e) {
			MessageDialog.showMessage("GsmPlayer", e.toString(), true);
			System.exit(1);
		}
	}
}
