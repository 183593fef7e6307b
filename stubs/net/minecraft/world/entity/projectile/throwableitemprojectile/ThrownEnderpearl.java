// Stand-in for the game's ThrownEnderpearl.
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly, unlike the game's ThrownEnderpearl.
 */
public class ThrownEnderpearl extends Projectile {
	public ThrownEnderpearl(EntityType<?> type, Level level) {
		super(type, level);
	}
}
