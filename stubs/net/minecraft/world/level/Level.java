// Stand-in for the game's Level: a set of solid unit blocks and a list of entities.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class Level {
	private final Set<List<Integer>> solidBlocks = new HashSet<>();
	private final List<Entity> entities = new ArrayList<>();

	public void setSolid(int x, int y, int z) {
		solidBlocks.add(List.of(x, y, z));
	}

	public <T extends Entity> T addEntity(T entity) {
		entities.add(entity);
		return entity;
	}

	/**
	 * For the host: moves every entity by its velocity.
	 */
	public void tick() {
		// Only velocity moves entities here, with no gravity, drag or block collision as in the
		// game's entity ticks.
		for (Entity entity : entities) entity.setPos(entity.position().add(entity.getDeltaMovement()));
	}

	/**
	 * The entities of the class whose boxes meet the area and that pass the filter.
	 */
	public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : entities) {
			if (type.isInstance(entity) && entity.getBoundingBox().intersects(area) && filter.test(type.cast(entity))) {
				found.add(type.cast(entity));
			}
		}
		return found;
	}

	/**
	 * The first point where the ray enters a solid block, else a miss at its end.
	 */
	public HitResult clip(ClipContext context) {
		AABB span = new AABB(context.from, context.to);
		Vec3 nearest = null;
		for (int x = (int) Math.floor(span.minX); x <= (int) Math.floor(span.maxX); x++) {
			for (int y = (int) Math.floor(span.minY); y <= (int) Math.floor(span.maxY); y++) {
				for (int z = (int) Math.floor(span.minZ); z <= (int) Math.floor(span.maxZ); z++) {
					if (!solidBlocks.contains(List.of(x, y, z))) continue;
					// A ray starting inside a solid block skips that block here, since AABB.clip
					// is empty then; the game reports a hit at the start.
					Optional<Vec3> hit = new AABB(x, y, z, x + 1, y + 1, z + 1).clip(context.from, context.to);
					if (hit.isPresent() && (nearest == null || hit.get().distanceTo(context.from) < nearest.distanceTo(context.from))) {
						nearest = hit.get();
					}
				}
			}
		}
		return nearest != null ? new HitResult(HitResult.Type.BLOCK, nearest) : new HitResult(HitResult.Type.MISS, context.to);
	}
}
