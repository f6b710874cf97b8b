import org.tritonus.share.sampled.TConversionTool;

/**
 * G.711 mu-law encoding of 16-bit samples.
 */
final class MuLawCodec {
	public final int encode(short sample) {
		return TConversionTool.linear2ulaw(sample) & 0xFF;
	}
}
