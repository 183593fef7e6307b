// Stand-in for the game's WindCharge.
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Extends Projectile directly, unlike the game's WindCharge.
 */
public class WindCharge extends Projectile {
	public WindCharge(EntityType<?> type, Level level) {
		super(type, level);
	}
}
