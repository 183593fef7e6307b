// Stand-in for the game's BowItem: a bow is drawn for up to 72000 ticks; full pull after 20 ticks.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class BowItem extends Item {
	@Override
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 72000;
	}

	/**
	 * The pull, 0 to 1, after the given ticks of drawing; it grows evenly over 20 ticks.
	 */
	public static float getPowerForTime(int ticks) {
		// Linear; the game gives (f*f+2f)/3, f=ticks/20.
		return Math.min(1.0f, ticks / 20.0f);
	}
}
