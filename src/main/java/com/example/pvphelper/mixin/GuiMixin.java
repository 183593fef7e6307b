/*
 * The crosshair takes exactly what getCrosshairColor returns, alpha included, since the incoming
 * colour is discarded.
 */
package com.example.pvphelper.mixin;

import com.example.pvphelper.PvpHelperClient;
import net.minecraft.client.gui.Gui;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

/**
 * Hands PvpHelperClient.getCrosshairColor() to the vanilla crosshair draw as its colour.
 */
@Mixin(Gui.class)
public abstract class GuiMixin {
	/**
	 * Index 4 is the fifth int of fill(IIIII), the colour after the four corners; every such fill
	 * in renderCrosshair is affected.
	 */
	@ModifyArg(method = "renderCrosshair",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphicsExtractor;fill(IIIII)V"),
			index = 4)
	private int pvphelper$crosshairColor(int color) {
		return PvpHelperClient.getCrosshairColor();
	}
}
