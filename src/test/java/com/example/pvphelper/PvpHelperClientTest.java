/*
 * Drives the mod end to end through the game classes on the test classpath. Each test builds a
 * small world, spawns entities and types commands through the dispatcher the mod registers. It
 * then advances client ticks and checks the crosshair colour from PvpHelperClient, HUD pixels
 * drawn into an image, chat lines and the saved JSON. Every test starts with no config file and a
 * 41 by 41 floor. restart repeats mod startup so that persisted settings are exercised, and it
 * clears the static events first so that listeners from the earlier start are dropped.
 */
package com.example.pvphelper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the mod as the stand-in client joins it: the entrypoint from fabric.mod.json, typed
 * commands through the dispatcher, client ticks and HUD frames, in a world each test builds.
 */
class PvpHelperClientTest {
	/**
	 * Relative to the working directory, this is the same file FabricLoader.getConfigDir resolves
	 * to, so tests can read and delete what the mod saves.
	 */
	private static final Path CONFIG = Path.of("config", "pvphelper.json");
	/**
	 * RGB only: spot compares these with the low 24 bits of each drawn pixel, while crosshair
	 * checks spell out the 0xFF alpha.
	 */
	private static final int RED = 0xFF2626;
	private static final int YELLOW = 0xFFE619;
	private static final int CYAN = 0x0DE5FF;

	/**
	 * Feedback lines as sent; errors gain an "error: " prefix so a test can tell them apart.
	 */
	private final List<String> chat = new ArrayList<>();
	private final FabricClientCommandSource source = new FabricClientCommandSource() {
		@Override
		public void sendFeedback(Component message) {
			chat.add(message.getString());
		}

		@Override
		public void sendError(Component message) {
			chat.add("error: " + message.getString());
		}
	};
	private final Level level = new Level();
	private final LocalPlayer player = level.addEntity(new LocalPlayer(level, "Me"));
	/**
	 * Built last, so the Minecraft constructor makes this client the one getInstance returns for
	 * this test.
	 */
	private final Minecraft client = new Minecraft(level, player);
	private CommandDispatcher<FabricClientCommandSource> dispatcher;

	@BeforeEach
	void start() throws Exception {
		// With no file each start loads defaults; the first test relies on startup writing the
		// file back.
		Files.deleteIfExists(CONFIG);
		// A floor at y = -1 from -20 to 20 on x and z, giving ground under every spawn and
		// something for block clips to hit.
		for (int x = -20; x <= 20; x++) {
			for (int z = -20; z <= 20; z++) level.setSolid(x, -1, z);
		}
		restart();
	}

	/**
	 * A fresh game start: no listeners, then the mod from fabric.mod.json loads the saved config.
	 */
	private void restart() throws Exception {
		// These events are static and outlive a test, so their listeners are dropped before the
		// mods register again.
		ClientTickEvents.END_CLIENT_TICK.clear();
		HudElementRegistry.ELEMENTS.clear();
		ClientCommandRegistrationCallback.EVENT.clear();
		Main.startMods();
		dispatcher = Main.registerCommands();
	}

	private void run(String command) throws Exception {
		dispatcher.execute(command, source);
	}

	private void tick(int ticks) {
		// Each client tick moves the world, picks the entity under the crosshair and then fires
		// END_CLIENT_TICK to the mod.
		for (int i = 0; i < ticks; i++) client.tick();
	}

	private <T extends Entity> T spawn(T entity, double x, double y, double z) {
		level.addEntity(entity).setPos(new Vec3(x, y, z));
		return entity;
	}

	private Mob mob(String id, double x, double y, double z) {
		return spawn(new Mob(Main.type(id), level), x, y, z);
	}

	private JsonObject saved() throws Exception {
		return JsonParser.parseString(Files.readString(CONFIG)).getAsJsonObject();
	}

	private String last() {
		return chat.get(chat.size() - 1);
	}

	/**
	 * Draws one HUD frame and returns the mean screen position of the pixels of that colour, or
	 * null when there are none.
	 */
	private double[] spot(int rgb) {
		// An 854 by 480 frame, so the centre column is x = 427.
		GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(854, 480);
		HudElementRegistry.ELEMENTS.invoker().render(graphics, new DeltaTracker());
		BufferedImage image = graphics.getImage();
		double sumX = 0;
		double sumY = 0;
		int count = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Fully transparent pixels never count even when their RGB bits match: 0x00FF2626
				// is skipped, while 0x80FF2626 counts for RED.
				if (image.getRGB(x, y) >>> 24 != 0 && (image.getRGB(x, y) & 0xFFFFFF) == rgb) {
					sumX += x;
					sumY += y;
					count++;
				}
			}
		}
		return count == 0 ? null : new double[]{sumX / count, sumY / count};
	}

	private AbstractSkeleton drawingSkeleton() {
		AbstractSkeleton skeleton = spawn(new AbstractSkeleton(Main.type("skeleton"), level), -3, 0, 10);
		skeleton.lookAt(player.getEyePosition());
		skeleton.setMainHandItem(new ItemStack(new BowItem()));
		// Starts drawing the bow, so the skeleton counts as aiming at the player.
		skeleton.startUsingItem(71980);
		return skeleton;
	}

	@Test
	void startWritesEveryDefaultAndCommandsSurviveARestart() throws Exception {
		// getFields lists only public fields, which here are all settings, so every setting must
		// appear as a key after the first start.
		for (Field field : PvpHelperConfig.class.getFields()) assertTrue(saved().has(field.getName()), field.getName());
		assertEquals(16.0, saved().get("entityScanRadius").getAsDouble());
		mob("zombie", 1.5, 0, 2);
		run("pvphelper markers on");
		// Markers were saved, so after the restart the reloaded config must draw the zombie's red
		// mark without the command being typed again.
		restart();
		tick(4);
		assertNotNull(spot(RED));
	}

	@Test
	void markersOutlineAMeleeThreatOnlyWhileOn() throws Exception {
		mob("zombie", 1.5, 0, 2);
		tick(4);
		// The crosshair turns red even with markers off; only the HUD marks wait for the command.
		assertEquals(0xFFFF2626, PvpHelperClient.getCrosshairColor());
		assertNull(spot(RED));
		run("pvphelper markers on");
		assertEquals("PVP Helper: entity markers ON", last());
		assertNotNull(spot(RED));
		run("pvphelper markers off");
		assertNull(spot(RED));
		// Switching markers off is saved at once.
		assertEquals(false, saved().get("markersEnabled").getAsBoolean());
	}

	@Test
	void crosshairOffIsWhite() throws Exception {
		mob("zombie", 1.5, 0, 2);
		tick(4);
		run("pvphelper crosshair off");
		assertEquals(0xFFFFFFFF, PvpHelperClient.getCrosshairColor());
		assertEquals(false, saved().get("crosshairEnabled").getAsBoolean());
	}

	@Test
	void highContrastColors() throws Exception {
		mob("zombie", 1.5, 0, 2);
		tick(4);
		run("pvphelper colors highcontrast");
		assertEquals(0xFFFF0055, PvpHelperClient.getCrosshairColor());
		assertEquals(true, saved().get("highContrastColors").getAsBoolean());
	}

	@Test
	void friendsAreNeverThreatsWhateverTheCase() throws Exception {
		spawn(new Player(level, "Bob"), 1.5, 0, 2);
		// Names are stored lower-cased, so BOB matches the player Bob and is listed as bob.
		run("pvphelper friends add BOB");
		tick(4);
		assertEquals(0xFFFFFFFF, PvpHelperClient.getCrosshairColor());
		run("pvphelper friends list");
		assertEquals("PVP Helper friendlies: bob", last());
		// Removal also ignores case, and Bob, standing in melee range, counts as a red threat
		// again.
		run("pvphelper friends remove Bob");
		tick(4);
		assertEquals(0xFFFF2626, PvpHelperClient.getCrosshairColor());
		assertEquals(0, saved().getAsJsonArray("friendlyPlayers").size());
	}

	@Test
	void trackCommandsAndABadStateSavesNothing() throws Exception {
		run("pvphelper track Steve on");
		run("pvphelper track list");
		assertEquals("PVP Helper tracking: steve", last());
		run("pvphelper track Nobody off");
		assertEquals("PVP Helper: \"Nobody\" wasn't being tracked", last());
		// Comparing the raw file text proves that the rejected state "maybe" wrote nothing.
		String before = Files.readString(CONFIG);
		run("pvphelper track Alex maybe");
		assertTrue(last().startsWith("error: "));
		assertEquals(before, Files.readString(CONFIG));
	}

	@Test
	void trackedPlayerIsCyanOnlyInLineOfSight() throws Exception {
		// A wall at y = 1 from x = -8 to -4 at z = 3 stands between the player and Steve, so
		// tracking him draws no cyan.
		for (int x = -8; x <= -4; x++) level.setSolid(x, 1, 3);
		spawn(new Player(level, "Steve"), -6, 0, 5);
		spawn(new Player(level, "Alex"), 3, 0, 6);
		run("pvphelper markers on");
		run("pvphelper track Steve on");
		tick(4);
		assertNull(spot(CYAN));
		run("pvphelper track alex on");
		tick(4);
		// Alex is in clear view, so his cyan mark appears, left of the centre column 427.
		assertTrue(spot(CYAN)[0] < 427);
	}

	@Test
	void debugCommandsAndSuggestions() throws Exception {
		run("pvphelper debug chat_state on");
		run("pvphelper debug list");
		assertEquals("PVP Helper debug enabled: chat_state", last());
		run("pvphelper debug chat_state off");
		run("pvphelper debug perf_timing sometimes");
		assertTrue(last().startsWith("error: "));
		run("pvphelper debug list");
		assertTrue(last().startsWith("PVP Helper debug: nothing enabled"));
		// The order is checked too: list first, then the flags in the order the mod offers them.
		assertEquals(List.of("list", "block_marker", "hitbox_overlay", "trajectory_dots", "chat_state", "perf_timing"),
				dispatcher.getSuggestions("pvphelper debug ", source));
		assertEquals(List.of("on", "off"), dispatcher.getSuggestions("pvphelper debug chat_state ", source));
	}

	@Test
	void aSkeletonDrawingOnYouIsYellowAndOrangeWithAMeleeThreat() throws Exception {
		drawingSkeleton();
		run("pvphelper markers on");
		tick(4);
		assertEquals(0xFFFFE619, PvpHelperClient.getCrosshairColor());
		assertNotNull(spot(YELLOW));
		mob("zombie", 1.5, 0, 2);
		tick(4);
		// Two threats together give orange, not either single colour.
		assertEquals(0xFFFF8C1A, PvpHelperClient.getCrosshairColor());
	}

	@Test
	void aChargedCrossbowAimedAtYouIsYellow() {
		Player alex = spawn(new Player(level, "Alex"), 0, 0, 10);
		alex.lookAt(player.getEyePosition());
		ItemStack crossbow = new ItemStack(new CrossbowItem());
		alex.setMainHandItem(crossbow);
		tick(4);
		// An uncharged crossbow is no threat; charging the same stack is what turns the crosshair
		// yellow.
		assertEquals(0xFFFFFFFF, PvpHelperClient.getCrosshairColor());
		crossbow.setCharged(true);
		tick(4);
		assertEquals(0xFFFFE619, PvpHelperClient.getCrosshairColor());
	}

	@Test
	void aimingAtAHarmlessMobIsGreen() {
		mob("cow", 0, 0, 2);
		tick(4);
		assertEquals(0xFF33FF33, PvpHelperClient.getCrosshairColor());
	}

	@Test
	void anArrowFlyingAtYouIsYellow() {
		// The arrow starts at z = 12, 1.5 high, and moves 1 block per tick toward the player along
		// -z.
		spawn(new AbstractArrow(Main.type("arrow"), level), 0, 1.5, 12).setDeltaMovement(new Vec3(0, 0, -1));
		tick(4);
		assertEquals(0xFFFFE619, PvpHelperClient.getCrosshairColor());
	}

	@Test
	void aFireballAimedAtYouMarksItsOwnerRed() throws Exception {
		Mob ghast = mob("ghast", 0, 4, 15);
		spawn(new Fireball(Main.type("fireball"), level), 0, 1.5, 14).setDeltaMovement(new Vec3(0, 0, -2));
		// The owner is set on the fireball found in the world, so the red mark must come from the
		// ghast that fired it.
		level.getEntitiesOfClass(Fireball.class, ghast.getBoundingBox().inflate(20), f -> true).get(0).setOwner(ghast);
		run("pvphelper markers on");
		tick(4);
		assertEquals(0xFFFFE619, PvpHelperClient.getCrosshairColor());
		assertNotNull(spot(RED));
	}

	@Test
	void primedTntWithinSixBlocksIsLethal() throws Exception {
		// At z = 7 the TNT is beyond six blocks and leaves the crosshair white; moved to z = 5 it
		// is within range.
		PrimedTnt tnt = spawn(new PrimedTnt(Main.type("tnt"), level), 0, 0, 7);
		run("pvphelper debug chat_state on");
		tick(4);
		assertEquals(0xFFFFFFFF, PvpHelperClient.getCrosshairColor());
		tnt.setPos(new Vec3(0, 0, 5));
		// Cleared so that the first line after the 20 ticks is a fresh state report.
		player.chatLines.clear();
		tick(20);
		assertTrue(player.chatLines.get(0).contains("lethalPulse=true"), player.chatLines.toString());
		int lowestAlpha = 0xFF;
		// The pulse follows wall time, so the colour is sampled every 10 ms for 0.7 s: the RGB
		// must stay red while the alpha dips below 0xC0 at least once.
		for (long end = System.currentTimeMillis() + 700; System.currentTimeMillis() < end; Thread.sleep(10)) {
			int color = PvpHelperClient.getCrosshairColor();
			assertEquals(0xFF2626, color & 0xFFFFFF);
			lowestAlpha = Math.min(lowestAlpha, color >>> 24);
		}
		assertTrue(lowestAlpha < 0xC0, "the red crosshair does not pulse: lowest alpha " + lowestAlpha);
	}

	@Test
	void aLitCreeperAnywhereInRangeIsLethal() throws Exception {
		// Four blocks aside and ten ahead, the creeper is far outside melee reach, yet once
		// ignited it counts as lethal.
		Creeper creeper = spawn(new Creeper(Main.type("creeper"), level), 4, 0, 10);
		run("pvphelper debug chat_state on");
		tick(4);
		assertEquals(0xFFFFFFFF, PvpHelperClient.getCrosshairColor());
		creeper.ignite();
		player.chatLines.clear();
		tick(20);
		assertTrue(player.chatLines.get(0).contains("crosshair=RED lethalPulse=true"), player.chatLines.toString());
	}

	@Test
	void aMeleeHitIsLethalUnlessResistanceSoftensIt() throws Exception {
		// An attack damage of 25 must count as lethal when the player has no protection.
		mob("zombie", 1.5, 0, 2).setAttribute(Attributes.ATTACK_DAMAGE, 25);
		run("pvphelper debug chat_state on");
		tick(20);
		assertTrue(player.chatLines.get(0).contains("lethalPulse=true"), player.chatLines.toString());
		// Amplifier 1 is Resistance II, which must bring the same hit below lethal.
		player.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 1));
		player.chatLines.clear();
		tick(20);
		assertTrue(player.chatLines.get(0).contains("lethalPulse=false"), player.chatLines.toString());
	}

	@Test
	void aMaceTargetBelowIsRedOnlyWhileAMaceWasHeld() throws Exception {
		// Ten blocks above a zombie and looking down at it, the player gets the mace case only
		// once a mace is in hand.
		player.setPos(new Vec3(0, 10, 0));
		player.lookAt(new Vec3(0, 0, 2));
		mob("zombie", 0, 0, 1);
		run("pvphelper markers on");
		tick(4);
		assertNull(spot(RED));
		player.setMainHandItem(new ItemStack(new MaceItem()));
		tick(4);
		assertNotNull(spot(RED));
	}

	@Test
	void debugOverlaysAndPerfTiming() throws Exception {
		mob("cow", 2, 0, 6);
		run("pvphelper debug hitbox_overlay on");
		run("pvphelper debug perf_timing on");
		tick(20);
		// The hitbox overlay draws in 0xAAAAAA, and perf timing reports in chat.
		assertNotNull(spot(0xAAAAAA));
		assertTrue(player.chatLines.get(0).startsWith("[PVP Helper debug] tick computation: "));
	}

	@Test
	void anArrowsBlockMarkerLandsOnTheWallItFliesAt() throws Exception {
		// A wall in the plane z = 12, x from -3 to 3 and y from 0 to 3, across the arrow's path.
		for (int x = -3; x <= 3; x++) {
			for (int y = 0; y <= 3; y++) level.setSolid(x, y, 12);
		}
		spawn(new AbstractArrow(Main.type("arrow"), level), 0, 1.5, 2).setDeltaMovement(new Vec3(0, 0, 1.5));
		run("pvphelper debug block_marker on");
		tick(4);
		Vec3 wall = client.gameRenderer.projectPointToScreen(new Vec3(0, 1.2, 12));
		// The formula maps projected y to pixel rows, y = 1 to row 0 and y = 0 to row 240, and the
		// magenta marker must lie within 12 rows of the wall point.
		assertEquals((1 - (wall.y * 0.5 + 0.5)) * 480, spot(0xFF33FF)[1], 12);
	}
}
