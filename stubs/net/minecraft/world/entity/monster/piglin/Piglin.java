// Stand-in for the game's Piglin.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly, unlike the game's Piglin.
 */
public class Piglin extends Mob {
	public Piglin(EntityType<?> type, Level level) {
		super(type, level);
	}
}
