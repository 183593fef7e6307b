// Stand-in for the game's GuiGraphicsExtractor: paints the HUD into an image the host can save.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class GuiGraphicsExtractor {
	private final BufferedImage image;

	public GuiGraphicsExtractor(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	public int guiWidth() {
		return image.getWidth();
	}

	public int guiHeight() {
		return image.getHeight();
	}

	/**
	 * Blends the colour over the rectangle between the two corners, the second corner excluded.
	 */
	public void fill(int x1, int y1, int x2, int y2, int argb) {
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
		graphics.dispose();
	}

	public BufferedImage getImage() {
		return image;
	}
}
