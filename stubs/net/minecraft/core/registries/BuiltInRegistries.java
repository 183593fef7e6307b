// Stand-in for the game's BuiltInRegistries: ENTITY_TYPE gives one EntityType per id, made on first use.
package net.minecraft.core.registries;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

import java.util.HashMap;
import java.util.Map;

public final class BuiltInRegistries {
	public static final EntityTypeRegistry ENTITY_TYPE = new EntityTypeRegistry();

	private BuiltInRegistries() {
	}

	public static final class EntityTypeRegistry {
		private final Map<Identifier, EntityType<?>> types = new HashMap<>();

		public synchronized EntityType<?> getValue(Identifier id) {
			// Unknown ids get new types; the game returns the pig.
			return types.computeIfAbsent(id, EntityType::new);
		}
	}
}
