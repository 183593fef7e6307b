// Stand-in for the game's AbstractArrow.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Concrete here, unlike the game's abstract AbstractArrow.
 */
public class AbstractArrow extends Projectile {
	public AbstractArrow(EntityType<?> type, Level level) {
		super(type, level);
	}
}
