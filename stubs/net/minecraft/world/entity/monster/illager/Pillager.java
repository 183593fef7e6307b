// Stand-in for the game's Pillager.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Extends Mob directly, unlike the game's Pillager.
 */
public class Pillager extends Mob {
	public Pillager(EntityType<?> type, Level level) {
		super(type, level);
	}
}
