// Stand-in for the game's GameRenderer: only the perspective projection of the first person camera.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

public class GameRenderer {
	/**
	 * Fixed here; the game reads the field of view from options and the aspect from the window
	 * size.
	 */
	private static final double FOV_DEGREES = 70.0;
	private static final double ASPECT = 16.0 / 9.0;

	private final Minecraft minecraft;
	private final Camera mainCamera;

	public GameRenderer(Minecraft minecraft) {
		this.minecraft = minecraft;
		this.mainCamera = new Camera(minecraft);
	}

	public Camera mainCamera() {
		return mainCamera;
	}

	/**
	 * Projects a world point: x and y are -1..1 across the screen (y up), z is the depth along the
	 * player's look, positive in front of the camera.
	 */
	public Vec3 projectPointToScreen(Vec3 point) {
		Vec3 forward = minecraft.player.getLookAngle();
		Vec3 right = forward.cross(new Vec3(0, 1, 0)).normalize();
		Vec3 up = right.cross(forward);
		Vec3 offset = point.subtract(mainCamera.position());
		double depth = offset.dot(forward);
		double scale = depth * Math.tan(Math.toRadians(FOV_DEGREES / 2));
		return new Vec3(offset.dot(right) / (scale * ASPECT), offset.dot(up) / scale, depth);
	}
}
