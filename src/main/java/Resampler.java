/**
 * Converts 16-bit samples from the input rate to the output rate by linear interpolation. The
 * position and the last input sample carry over between calls, so blocks join with no gap.
 */
final class Resampler {
	long inputRate, outputRate;
	// Next output's position in input samples times outputRate; 0 is the previous call's last sample.
	long position;
	short last;

	public final void setInputRate(int rate) {
		inputRate = rate;
	}

	public final void setOutputRate(long rate) {
		outputRate = rate;
	}

	/**
	 * Returns the number of samples written into output.
	 */
	public final int process(short[] input, int offset, int length, short[] output) {
		int count = 0;
		long end = length * outputRate;
		for (; position < end; position += inputRate) {
			int i = (int) (position / outputRate);
			long fraction = position % outputRate;
			int from = (i == 0) ? last : input[offset + i - 1];
			int to = input[offset + i];
			output[count++] = (short) (from + (to - from) * fraction / outputRate);
		}
		position -= end;
		last = input[offset + length - 1];
		return count;
	}
}
