// Stand-in for the game's Gui: only the vanilla crosshair, a white cross at the screen centre. The
// mod's GuiMixin changes its colour; the stand-in loader applies no mixins.
package net.minecraft.client.gui;

public class Gui {
	public void renderCrosshair(GuiGraphicsExtractor graphics) {
		int x = graphics.guiWidth() / 2;
		int y = graphics.guiHeight() / 2;
		graphics.fill(x - 4, y, x + 5, y + 1, 0xFFFFFFFF);
		graphics.fill(x, y - 4, x + 1, y + 5, 0xFFFFFFFF);
	}
}
