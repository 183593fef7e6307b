// Stand-in for the game client's start: does the loader's and the game's part for the mod and no
// more. It creates the client entrypoints named in fabric.mod.json, builds one small world, runs
// the chat lines read from standard input (a line starting with / is a command), ticks 20 times
// after each line, then draws one HUD frame into a PNG and prints the crosshair colour. The
// stand-in loader applies no mixins, so the colour is printed rather than drawn.
package net.minecraft.client.main;

import com.example.pvphelper.PvpHelperClient;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import javax.imageio.ImageIO;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
	private Main() {
	}

	public static void main(String[] args) throws Exception {
		// Only the output path is read from the arguments; the game's Main parses named launch
		// options.
		Path png = Path.of(args.length > 0 ? args[0] : "hud.png");
		Level level = new Level();
		LocalPlayer player = buildWorld(level);
		Minecraft client = new Minecraft(level, player);
		startMods();
		CommandDispatcher<FabricClientCommandSource> dispatcher = registerCommands();
		FabricClientCommandSource source = new FabricClientCommandSource() {
			@Override
			public void sendFeedback(Component message) {
				System.out.println("[chat] " + message.getString());
			}

			@Override
			public void sendError(Component message) {
				System.out.println("[chat error] " + message.getString());
			}
		};
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			System.out.println("> " + line);
			if (line.startsWith("/")) {
				try {
					dispatcher.execute(line.substring(1), source);
				} catch (CommandSyntaxException e) {
					source.sendError(Component.literal(e.getMessage()));
				}
			}
			// The twenty ticks run at once here, not paced at twenty per second as in the game.
			for (int i = 0; i < 20; i++) client.tick();
			player.chatLines.forEach(chatLine -> System.out.println("[chat] " + chatLine));
			player.chatLines.clear();
		}
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(854, 480);
		graphics.fill(0, 0, 854, 480, 0xFF303030);
		HudElementRegistry.ELEMENTS.invoker().render(graphics, new DeltaTracker());
		ImageIO.write(graphics.getImage(), "png", png.toFile());
		System.out.println("HUD frame written to " + png.toAbsolutePath());
		System.out.printf("crosshair colour: %08X%n", PvpHelperClient.getCrosshairColor());
	}

	/**
	 * As the loader does: creates each client entrypoint named in fabric.mod.json and starts it.
	 */
	public static void startMods() throws Exception {
		// Only client entrypoints given as plain class names are run; the Fabric loader also runs
		// main entrypoints first and accepts object entries with an adapter.
		try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
			for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
					.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
				((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
						.onInitializeClient();
			}
		}
	}

	public static CommandDispatcher<FabricClientCommandSource> registerCommands() {
		CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
		// Commands are registered once, before any input; Fabric fires this callback when the
		// client joins a world.
		ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext());
		return dispatcher;
	}

	public static EntityType<?> type(String id) {
		return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(id));
	}

	/**
	 * A floor of solid blocks below y 0; the player at the origin looking along +Z; a zombie in
	 * reach; a skeleton 10 blocks off drawing its bow at the player; Alex in sight; Steve behind a
	 * wall.
	 */
	private static LocalPlayer buildWorld(Level level) {
		for (int x = -20; x <= 20; x++) {
			for (int z = -20; z <= 20; z++) level.setSolid(x, -1, z);
		}
		for (int x = -8; x <= -4; x++) {
			level.setSolid(x, 0, 3);
			level.setSolid(x, 1, 3);
		}
		LocalPlayer player = level.addEntity(new LocalPlayer(level, "Player"));
		level.addEntity(new Mob(type("zombie"), level)).setPos(new Vec3(1.5, 0, 2));
		AbstractSkeleton skeleton = level.addEntity(new AbstractSkeleton(type("skeleton"), level));
		skeleton.setPos(new Vec3(-3, 0, 10));
		skeleton.lookAt(player.getEyePosition());
		skeleton.setTarget(player);
		skeleton.setMainHandItem(new ItemStack(new BowItem()));
		skeleton.startUsingItem(71980);
		level.addEntity(new Player(level, "Alex")).setPos(new Vec3(3, 0, 6));
		level.addEntity(new Player(level, "Steve")).setPos(new Vec3(-6, 0, 5));
		return player;
	}
}
