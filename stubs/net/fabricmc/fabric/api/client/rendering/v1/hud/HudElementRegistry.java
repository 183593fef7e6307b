// Stand-in for Fabric API's HudElementRegistry: the host draws the registered elements each frame, in order.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class HudElementRegistry {
	/**
	 * For the host: its invoker draws one frame through every element.
	 */
	public static final Event<HudElement> ELEMENTS = new Event<>(elements -> (graphics, deltaTracker) -> {
		for (HudElement element : elements) element.render(graphics, deltaTracker);
	});

	private HudElementRegistry() {
	}

	public static void addLast(Identifier id, HudElement element) {
		// The id is dropped; Fabric API keeps each element under its identifier.
		ELEMENTS.register(element);
	}

	@FunctionalInterface
	public interface HudElement {
		void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
	}
}
