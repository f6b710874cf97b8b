import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import org.junit.Test;

public class GsmPlayerTest {
	/** Runs with ALSA_CONFIG_PATH at stubs/asound.conf, set in pom.xml, so played bytes land in played.raw. */
	@Test
	public void playsAFileOnTheSoundDevice() throws Exception {
		File played = new File("played.raw");
		played.delete();
		File gsm = File.createTempFile("tone", ".gsm");
		gsm.deleteOnExit();
		Files.write(gsm.toPath(), StreamReceiverTest.frames(20));
		GsmPlayer.main(new String[] {gsm.getPath()});
		assertEquals(20 * 160, played.length());
	}
}
