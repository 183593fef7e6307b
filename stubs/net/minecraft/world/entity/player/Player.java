// Stand-in for the game's Player: a living entity with a name.
package net.minecraft.world.entity.player;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Concrete here, unlike the game's abstract Player.
 */
public class Player extends LivingEntity {
	private final String name;

	public Player(Level level, String name) {
		super(BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace("player")), level);
		this.name = name;
	}

	@Override
	public Component getName() {
		return Component.literal(name);
	}
}
