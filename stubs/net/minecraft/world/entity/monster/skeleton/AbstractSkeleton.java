// Stand-in for the game's AbstractSkeleton.
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Concrete here, unlike the game's abstract AbstractSkeleton.
 */
public class AbstractSkeleton extends Mob {
	public AbstractSkeleton(EntityType<?> type, Level level) {
		super(type, level);
	}
}
