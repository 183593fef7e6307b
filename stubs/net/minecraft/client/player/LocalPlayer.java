// Stand-in for the game's LocalPlayer: the player of this client; its chat lines are kept for the host.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.List;

public class LocalPlayer extends Player {
	/**
	 * The chat lines sent to this player, in order, until the host takes them.
	 */
	public final List<String> chatLines = new ArrayList<>();

	public LocalPlayer(Level level, String name) {
		super(level, name);
	}

	public void sendSystemMessage(Component message) {
		chatLines.add(message.getString());
	}
}
