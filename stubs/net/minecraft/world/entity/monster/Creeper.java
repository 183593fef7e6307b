// Stand-in for the game's Creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Creeper extends Mob {
	private boolean ignited;

	public Creeper(EntityType<?> type, Level level) {
		super(type, level);
	}

	public boolean isIgnited() {
		return ignited;
	}

	/**
	 * Nothing here then swells or explodes, unlike the game.
	 */
	public void ignite() {
		ignited = true;
	}
}
