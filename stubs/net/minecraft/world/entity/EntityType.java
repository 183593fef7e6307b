// Stand-in for the game's EntityType: one instance per id, from BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType<T extends Entity> {
	private final Identifier id;

	public EntityType(Identifier id) {
		this.id = id;
	}

	public Identifier getId() {
		return id;
	}
}
