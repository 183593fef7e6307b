// Stand-in for the game's Entity: a box of a fixed size at a position, moved by its velocity each
// tick. Rotations follow the game's convention: yaw 0 looks along +Z, pitch -90 straight up.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import java.util.UUID;

public class Entity {
	private final UUID uuid = UUID.randomUUID();
	private final EntityType<?> type;
	private final Level level;
	private Vec3 position = Vec3.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float xRot;
	private float yRot;
	/**
	 * Every type gets this 0.6 by 1.8 box here; the game sizes each type separately.
	 */
	private final double width = 0.6;
	private final double height = 1.8;

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
	}

	public UUID getUUID() {
		return uuid;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public Component getName() {
		return Component.literal(type.getId().path());
	}

	public Vec3 position() {
		return position;
	}

	public void setPos(Vec3 position) {
		this.position = position;
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 deltaMovement) {
		this.deltaMovement = deltaMovement;
	}

	public float getBbHeight() {
		return (float) height;
	}

	public AABB getBoundingBox() {
		return new AABB(position.x - width / 2, position.y, position.z - width / 2,
				position.x + width / 2, position.y + height, position.z + width / 2);
	}

	public Vec3 getEyePosition() {
		// 0.85 of 1.8 is 1.53 for every entity here, while the game's standing player has eyes at
		// 1.62.
		return position.add(0.0, height * 0.85, 0.0);
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public Vec3 getLookAngle() {
		double pitch = Math.toRadians(xRot);
		double yaw = Math.toRadians(yRot);
		return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
	}

	/**
	 * Turns the entity so that it looks from its eyes at the point.
	 */
	public void lookAt(Vec3 target) {
		Vec3 d = target.subtract(getEyePosition());
		yRot = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
		xRot = (float) Math.toDegrees(Math.atan2(-d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
	}
}
