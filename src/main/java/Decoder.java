import java.util.Arrays;
import org.tritonus.lowlevel.gsm.GSMDecoder;
import org.tritonus.lowlevel.gsm.InvalidGSMFrameException;

/**
 * Decodes 33-byte GSM 06.10 frames into 160 mu-law bytes and, when asked, their 16-bit values. One
 * Decoder keeps the codec's state from frame to frame.
 */
final class Decoder {
	GSMDecoder gsm = new GSMDecoder();
	MuLawCodec muLaw = new MuLawCodec();
	byte[] pcm = new byte[320];

	/**
	 * A frame that the codec rejects decodes to silence. pcm16 may be null.
	 */
	public final void decodeFrame(byte[] frame, int offset, byte[] samples, short[] pcm16) {
		try {
			gsm.decode(frame, offset, pcm, 0, true);
		} catch (InvalidGSMFrameException e) {
			Arrays.fill(pcm, (byte) 0);
		}
		for (int i = 0; i < 160; i++) {
			short sample = (short) ((pcm[2 * i] << 8) | (pcm[2 * i + 1] & 0xFF));
			samples[i] = (byte) muLaw.encode(sample);
			if (pcm16 != null)
				pcm16[i] = sample;
		}
	}

	/**
	 * Long-term predictor lag: a coded lag outside 40..120 keeps the previous one.
	 */
	public final int process(byte gsm, long previous) {
		if ((gsm >= 40) && (gsm <= 120))
			return gsm;
		return (int) previous;
	}
}
