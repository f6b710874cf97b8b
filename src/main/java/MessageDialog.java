/*
 * AWT dialog that shows a message in a MessageText and, when modal, an OK button below it.
 * Pressing OK or closing the window hides and disposes the dialog, then returns focus to
 * focusOwner if one was set. showMessage builds an ownerless dialog and shows it at once.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Panel;

public final class MessageDialog extends Dialog {
    protected Component focusOwner;
    MessageText messageText;
    Button okButton;
    
    /**
     * Focus reaching the dialog is handed to the OK button, which exists only for modal dialogs.
     */
    public boolean gotFocus(Event evt,Object obj) {
        if (okButton != null)
            okButton.requestFocus();
        return true;
    }
    
    public void close() {
        hide();
        dispose();
        if (focusOwner != null)
            focusOwner.requestFocus();
    }
    
    public static MessageDialog showMessage(String title, String message, boolean modal) {
    	MessageDialog dialog = new MessageDialog(null, title, message, modal);
        dialog.show();
        return dialog;
    }
    
    public MessageDialog(Frame parent, String title, String message, boolean modal) {
        super(parent,title,modal);
        setLayout(new BorderLayout(15,15));
        Font messageFont = new Font("Dialog",Font.PLAIN,10);
        Font buttonFont = new Font("Dialog",Font.PLAIN,12);
        // A null message is shown as empty text.
        if (message == null)
            message = "";
        messageText = new MessageText(message,20,20);
        messageText.setFont(messageFont);
        add("Center",messageText);
        if (modal) {
            okButton = new Button("    OK    ");
            okButton.setFont(buttonFont);
            Container container = new Panel();
            container.setLayout(new FlowLayout(FlowLayout.CENTER,15,15));
            container.add(okButton);
            add("South",container);
        }
        // Sizes the window to the message and the button before it is shown.
        pack();
    }
    
    public boolean handleEvent(Event event) {
        if ((event.id == Event.ACTION_EVENT) && (event.target == okButton)) {
            close();
            return true;
        }
        if (event.id == Event.WINDOW_DESTROY) {
            close();
            return true;
        }
        return super.handleEvent(event);
    }
}
