/*
 * Tests MessageDialog: non-modal dialogs show at once with no OK button, OK closes a modal one,
 * and a window close disposes it.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import org.junit.Test;

/** Needs a display: .ci/run runs the tests under xvfb-run. */
public class MessageDialogTest {
	@Test
	public void showsItsLinesWithoutOkWhenNotModal() {
		MessageDialog one = MessageDialog.showMessage("Title", "one", false);
		MessageDialog two = MessageDialog.showMessage("Title", "one\ntwo", false);
		assertTrue(one.isVisible());
		assertNull(one.okButton);
		assertTrue(two.messageText.getPreferredSize().height > one.messageText.getPreferredSize().height);
		one.close();
		two.close();
	}

	@Test
	public void okClosesAModalDialog() throws Exception {
		MessageDialog dialog = new MessageDialog(null, "Title", "message", true);
		// show blocks for a modal dialog, so it runs on another thread while this one waits for
		// the dialog to appear and then sends OK.
		Thread shower = new Thread(dialog::show);
		shower.start();
		while (!dialog.isVisible())
			Thread.sleep(10);
		assertTrue(dialog.handleEvent(new Event(dialog.okButton, Event.ACTION_EVENT, null)));
		shower.join(2000);
		assertFalse(shower.isAlive());
		// Not displayable means the dialog was disposed, not just hidden.
		assertFalse(dialog.isDisplayable());
	}

	@Test
	public void windowCloseDisposes() {
		MessageDialog dialog = MessageDialog.showMessage("Title", "message", false);
		assertTrue(dialog.handleEvent(new Event(dialog, Event.WINDOW_DESTROY, null)));
		assertFalse(dialog.isVisible());
		assertFalse(dialog.isDisplayable());
	}
}
