// Stand-in for the game's Camera: first person, at the player's eyes.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
	private final Minecraft minecraft;

	public Camera(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public Vec3 position() {
		return minecraft.player.getEyePosition();
	}
}
