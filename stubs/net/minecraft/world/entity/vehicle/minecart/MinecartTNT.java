// Stand-in for the game's MinecartTNT.
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Extends Entity directly, unlike the game's MinecartTNT.
 */
public class MinecartTNT extends Entity {
	public MinecartTNT(EntityType<?> type, Level level) {
		super(type, level);
	}
}
