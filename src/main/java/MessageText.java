/*
 * Sizes and paints multiline text: the width is the widest line and the height is the line count
 * times the font height, each plus a margin on both sides.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Draws a message in its font, a line for each part between '\n', inside fixed margins.
 */
final class MessageText extends Canvas {
	String[] lines;
	int marginWidth, marginHeight;

	public MessageText(String message, int marginWidth, int marginHeight) {
		// Limit -1 keeps trailing empty parts, so "a\n" gives two lines and both count toward the
		// height.
		lines = message.split("\n", -1);
		this.marginWidth = marginWidth;
		this.marginHeight = marginHeight;
	}

	public Dimension getPreferredSize() {
		FontMetrics metrics = getFontMetrics(getFont());
		int width = 0;
		for (String line : lines)
			width = Math.max(width, metrics.stringWidth(line));
		return new Dimension(width + 2 * marginWidth, lines.length * metrics.getHeight() + 2 * marginHeight);
	}

	public void paint(Graphics g) {
		FontMetrics metrics = g.getFontMetrics();
		// drawString takes a baseline, so the first line sits one ascent below the top margin.
		int y = marginHeight + metrics.getAscent();
		for (String line : lines) {
			g.drawString(line, marginWidth, y);
			y += metrics.getHeight();
		}
	}
}
