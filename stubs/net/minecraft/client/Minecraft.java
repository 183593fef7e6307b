// Stand-in for the game client: holds the player, the world and the renderer; its tick moves the
// entities, picks the entity under the crosshair and fires END_CLIENT_TICK.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.Optional;

public class Minecraft {
	private static Minecraft instance;

	public LocalPlayer player;
	public Level level;
	public GameRenderer gameRenderer;
	public Entity crosshairPickEntity;

	/**
	 * The newest client is the one getInstance returns.
	 */
	public Minecraft(Level level, LocalPlayer player) {
		this.level = level;
		this.player = player;
		this.gameRenderer = new GameRenderer(this);
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public void tick() {
		level.tick();
		crosshairPickEntity = pickEntity();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}

	/**
	 * The nearest entity that the look ray meets within the player's reach (3 without the
	 * attribute), unless a block is in front of it.
	 */
	private Entity pickEntity() {
		AttributeInstance range = player.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
		Vec3 eye = player.getEyePosition();
		Vec3 end = eye.add(player.getLookAngle().scale(range != null ? range.getValue() : 3.0));
		end = level.clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getLocation();
		Entity picked = null;
		double best = Double.MAX_VALUE;
		// Every entity but the player is a candidate, with its box as it is. The game picks only
		// pickable, non-spectator entities and grows each box by its pick radius.
		for (Entity entity : level.getEntitiesOfClass(Entity.class, new AABB(eye, end).inflate(1.0), e -> e != player)) {
			Optional<Vec3> hit = entity.getBoundingBox().clip(eye, end);
			if (hit.isPresent() && hit.get().distanceTo(eye) < best) {
				best = hit.get().distanceTo(eye);
				picked = entity;
			}
		}
		return picked;
	}
}
