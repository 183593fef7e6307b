// Stand-in for the game's Item: an item that is used for no time.
package net.minecraft.world.item;

import net.minecraft.world.entity.LivingEntity;

public class Item {
	public int getUseDuration(ItemStack stack, LivingEntity entity) {
		return 0;
	}
}
