package com.example.pvphelper;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.SmallFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.entity.vehicle.minecart.MinecartTNT;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MaceItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Client mod that scans the entities around the player on every other client tick. It stores a
 * marker state per entity and one crosshair state. The HUD callback draws both every frame from
 * the last scan.
 */
public class PvpHelperClient implements ClientModInitializer {
	/**
	 * This is null until onInitializeClient runs. getCrosshairColor falls back to white until
	 * then.
	 */
	private static volatile PvpHelperClient instance;

	/**
	 * The upper-case name is lowered with Locale.ROOT and looked up in the default namespace. For
	 * example, "PIGLIN_BRUTE" becomes minecraft:piglin_brute.
	 */
	private static EntityType<?> entityType(String name) {
		return BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.withDefaultNamespace(name.toLowerCase(Locale.ROOT)));
	}

	/**
	 * Copies of the config toggles, static so getCrosshairColor() can read them without an instance lookup.
	 */
	private static boolean showEntityMarkers = false;
	private static boolean crosshairEnabled = true;
	private static boolean highContrastColors = false;

	/**
	 * Persistent settings, loaded once at construction. Commands mutate this object in place and
	 * call config.save() right away.
	 */
	private final PvpHelperConfig config = PvpHelperConfig.load();

	// Mobs that always count as melee threats; the conditionally hostile ones below only count
	// while they have a target.
	private static final Set<EntityType<?>> ALWAYS_HOSTILE_TYPES = Set.of(
			entityType("ZOMBIE"), entityType("HUSK"),
			entityType("DROWNED"), entityType("SKELETON"),
			entityType("STRAY"), entityType("BOGGED"),
			entityType("PILLAGER"), entityType("PIGLIN"),
			entityType("PIGLIN_BRUTE"), entityType("WITHER_SKELETON"),
			entityType("WARDEN"), entityType("RAVAGER"),
			entityType("VINDICATOR"), entityType("EVOKER"),
			entityType("VEX"), entityType("BREEZE"),
			entityType("WITHER"), entityType("WITHER_SKULL"),
			entityType("PHANTOM"), entityType("CREEPER"),
			entityType("ELDER_GUARDIAN"), entityType("GUARDIAN"),
			entityType("ENDER_DRAGON"), entityType("ENDERMITE"),
			entityType("GHAST"), entityType("WITCH"),
			entityType("MAGMA_CUBE"), entityType("ZOGLIN"),
			entityType("SLIME"), entityType("BLAZE"),
			entityType("ILLUSIONER"),
			entityType("ZOMBIE_VILLAGER"));

	private static final Set<EntityType<?>> CONDITIONALLY_HOSTILE_TYPES = Set.of(
			entityType("ZOMBIFIED_PIGLIN"), entityType("ENDERMAN"),
			entityType("WOLF"), entityType("BEE"),
			entityType("IRON_GOLEM"), entityType("LLAMA"),
			entityType("SPIDER"), entityType("CAVE_SPIDER")
	);

	/**
	 * Per-entity marker states are kept in entityStates. STATE_NORMAL entries are never drawn.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_GREEN = 1;
	private static final int STATE_YELLOW = 2; // predicted projectile hit (shooter or target)
	private static final int STATE_RED = 3;    // melee threat, hazard owner, or mace landing target
	private static final int STATE_MARKED = 4; // tracked player

	/**
	 * Crosshair states are kept in crosshairState and mapped to colours by
	 * getCrosshairColorInternal.
	 */
	private static final int CROSSHAIR_WHITE = 0;
	private static final int CROSSHAIR_GREEN = 1;
	private static final int CROSSHAIR_YELLOW = 2;
	private static final int CROSSHAIR_RED = 3;
	private static final int CROSSHAIR_ORANGE = 4; // melee danger and projectile danger at the same time

	private final Map<UUID, Integer> entityStates = new HashMap<>();
	/**
	 * This is volatile because the static getCrosshairColor reads it through instance.
	 */
	private volatile int crosshairState = CROSSHAIR_WHITE;
	// true when the worst estimated incoming hit would be lethal — drives the pulse.
	private volatile boolean lethalPulse = false;
	// Previous-tick positions for client-side arrow trajectory extrapolation.
	private final Map<UUID, Vec3> lastArrowPositions = new HashMap<>();
	private final Map<UUID, Vec3> lastPearlPositions = new HashMap<>();
	// Shared by wither skulls, fireballs, small fireballs and wind charges.
	private final Map<UUID, Vec3> lastHazardPositions = new HashMap<>();

	// Rebuilt on every scan in onClientTick, drawn every frame in onHudRender. Only populated while
	// "block_marker"/"trajectory_dots" are enabled — see recordDebugPath().
	private final List<Vec3> debugBlockMarkers = new ArrayList<>();
	private final List<Vec3> debugTrajectoryDots = new ArrayList<>();
	private long lastPerfTimingTick = 0; // "perf_timing": last tick the debug chat line was sent
	private long lastChatStateTick = 0; // "chat_state": last tick the debug chat line was sent
	/**
	 * This counts every client tick with a world loaded, including the ticks where the scan is
	 * skipped.
	 */
	private long currentTick = 0;

	// Last tick a mace was held; starts one window back so no mace check runs before one is held.
	private long lastMaceHoldTick = -config.maceHoldWindowTicks;

	/**
	 * The toggles are copied into the statics before any handler is registered, so the first frame
	 * already uses the saved values.
	 */
	@Override
	public void onInitializeClient() {
		instance = this;
		showEntityMarkers = config.markersEnabled;
		crosshairEnabled = config.crosshairEnabled;
		highContrastColors = config.highContrastColors;
		// Writes the config back so every default is present in the file.
		config.save();
		ClientTickEvents.END_CLIENT_TICK.register(this::onClientTick);
		// addLast places this element after the ones already registered, so it draws over them.
		HudElementRegistry.addLast(Identifier.fromNamespaceAndPath("pvphelper", "hud"), this::onHudRender);

		ClientCommandRegistrationCallback.EVENT.register(this::registerCommands);
	}

	private void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
								  CommandBuildContext registryAccess) {
		// Any word is accepted here. setTrack rejects anything but on or off, in any case.
		RequiredArgumentBuilder<FabricClientCommandSource, String> trackStateArg = ClientCommands.argument("state", StringArgumentType.word())
				.suggests((ctx, builder) -> {
					builder.suggest("on");
					builder.suggest("off");
					return builder.buildFuture();
				})
				.executes(ctx -> setTrack(ctx.getSource(), StringArgumentType.getString(ctx, "player"), StringArgumentType.getString(ctx, "state")));
		// There is no executes on this argument, so a player name without a state is incomplete.
		RequiredArgumentBuilder<FabricClientCommandSource, String> trackPlayerArg = ClientCommands.argument("player", StringArgumentType.word());
		trackPlayerArg.then(trackStateArg);

		LiteralArgumentBuilder<FabricClientCommandSource> trackCommand = ClientCommands.literal("track")
				.then(ClientCommands.literal("list").executes(ctx -> listTracked(ctx.getSource())));
		trackCommand.then(trackPlayerArg);

		RequiredArgumentBuilder<FabricClientCommandSource, String> debugStateArg = ClientCommands.argument("state", StringArgumentType.word())
				.suggests((ctx, builder) -> {
					builder.suggest("on");
					builder.suggest("off");
					return builder.buildFuture();
				})
				.executes(ctx -> setDebugOption(ctx.getSource(), StringArgumentType.getString(ctx, "option"), StringArgumentType.getString(ctx, "state")));
		// Any word is accepted and stored. Only the names in DEBUG_OPTIONS are ever read.
		RequiredArgumentBuilder<FabricClientCommandSource, String> debugOptionArg = ClientCommands.argument("option", StringArgumentType.word())
				.suggests((ctx, builder) -> {
					DEBUG_OPTIONS.forEach(builder::suggest);
					return builder.buildFuture();
				});
		debugOptionArg.then(debugStateArg);
		LiteralArgumentBuilder<FabricClientCommandSource> debugCommand = ClientCommands.literal("debug")
				.then(ClientCommands.literal("list").executes(ctx -> listDebugFlags(ctx.getSource())));
		debugCommand.then(debugOptionArg);

		dispatcher.register(ClientCommands.literal("pvphelper")
				.then(ClientCommands.literal("markers")
						.then(ClientCommands.literal("on").executes(ctx -> setMarkers(ctx.getSource(), true)))
						.then(ClientCommands.literal("off").executes(ctx -> setMarkers(ctx.getSource(), false))))
				.then(ClientCommands.literal("crosshair")
						.then(ClientCommands.literal("on").executes(ctx -> setCrosshair(ctx.getSource(), true)))
						.then(ClientCommands.literal("off").executes(ctx -> setCrosshair(ctx.getSource(), false))))
				.then(ClientCommands.literal("colors")
						.then(ClientCommands.literal("default").executes(ctx -> setColorMode(ctx.getSource(), false)))
						.then(ClientCommands.literal("highcontrast").executes(ctx -> setColorMode(ctx.getSource(), true))))
				.then(ClientCommands.literal("friends")
						.then(ClientCommands.literal("add")
								.then(ClientCommands.argument("name", StringArgumentType.word()).executes(ctx -> addFriend(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
						.then(ClientCommands.literal("remove")
								.then(ClientCommands.argument("name", StringArgumentType.word()).executes(ctx -> removeFriend(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
						.then(ClientCommands.literal("list").executes(ctx -> listFriends(ctx.getSource()))))
				.then(trackCommand)
				.then(debugCommand)
		);
	}

	// Options suggested by /pvphelper debug.
	private static final List<String> DEBUG_OPTIONS = List.of(
			"block_marker",
			"hitbox_overlay",
			"trajectory_dots",
			"chat_state",
			"perf_timing"
	);

	/**
	 * The state is validated before config is touched, so a rejected command saves nothing.
	 * Returns 0 on error and 1 on success.
	 */
	private int setDebugOption(FabricClientCommandSource source, String option, String state) {
		String normalizedOption = option.toLowerCase(Locale.ROOT);
		String normalizedState = state.toLowerCase(Locale.ROOT);
		boolean on;
		if (normalizedState.equals("on")) {
			on = true;
		} else if (normalizedState.equals("off")) {
			on = false;
		} else {
			source.sendError(Component.literal("PVP Helper: state must be \"on\" or \"off\", got \"" + state + "\""));
			return 0;
		}
		if (on) {
			config.debugFlags.add(normalizedOption);
		} else {
			config.debugFlags.remove(normalizedOption);
		}
		config.save();
		source.sendFeedback(Component.literal("PVP Helper debug: " + normalizedOption + " " + (on ? "ON" : "OFF")));
		return 1;
	}

	private int listDebugFlags(FabricClientCommandSource source) {
		source.sendFeedback(Component.literal(config.debugFlags.isEmpty()
				? "PVP Helper debug: nothing enabled. Options: " + String.join(", ", DEBUG_OPTIONS)
				: "PVP Helper debug enabled: " + String.join(", ", config.debugFlags)));
		return 1;
	}

	private boolean isDebugEnabled(String option) {
		return config.debugFlags.contains(option);
	}

	/**
	 * The static copy is what rendering reads, and the config field is what gets saved. Both must
	 * change together.
	 */
	private int setMarkers(FabricClientCommandSource source, boolean enabled) {
		showEntityMarkers = enabled;
		config.markersEnabled = enabled;
		config.save();
		source.sendFeedback(Component.literal("PVP Helper: entity markers " + (enabled ? "ON" : "OFF")));
		return 1;
	}

	private int setCrosshair(FabricClientCommandSource source, boolean enabled) {
		crosshairEnabled = enabled;
		config.crosshairEnabled = enabled;
		config.save();
		source.sendFeedback(Component.literal("PVP Helper: colored crosshair " + (enabled ? "ON" : "OFF")));
		return 1;
	}

	private int setColorMode(FabricClientCommandSource source, boolean highContrast) {
		highContrastColors = highContrast;
		config.highContrastColors = highContrast;
		config.save();
		source.sendFeedback(Component.literal("PVP Helper: " + (highContrast ? "high-contrast" : "default") + " colors"));
		return 1;
	}

	/**
	 * Names are stored lower-cased, and isIgnoredFriendly lower-cases player names too, so
	 * matching ignores case.
	 */
	private int addFriend(FabricClientCommandSource source, String name) {
		config.friendlyPlayers.add(name.toLowerCase(Locale.ROOT));
		config.save();
		source.sendFeedback(Component.literal("PVP Helper: ignored friendly " + name));
		return 1;
	}

	private int removeFriend(FabricClientCommandSource source, String name) {
		config.friendlyPlayers.remove(name.toLowerCase(Locale.ROOT));
		config.save();
		source.sendFeedback(Component.literal("PVP Helper: removed friendly " + name));
		return 1;
	}

	private int listFriends(FabricClientCommandSource source) {
		source.sendFeedback(Component.literal(config.friendlyPlayers.isEmpty()
				? "PVP Helper: no ignored friendlies"
				: "PVP Helper friendlies: " + String.join(", ", config.friendlyPlayers)));
		return 1;
	}

	/**
	 * Tracked names are lower-cased like friend names. Config is saved even when nothing was
	 * removed.
	 */
	private int setTrack(FabricClientCommandSource source, String playerName, String state) {
		String normalizedState = state.toLowerCase(Locale.ROOT);
		boolean on;
		if (normalizedState.equals("on")) {
			on = true;
		} else if (normalizedState.equals("off")) {
			on = false;
		} else {
			source.sendError(Component.literal("PVP Helper: state must be \"on\" or \"off\", got \"" + state + "\""));
			return 0;
		}
		String lower = playerName.toLowerCase(Locale.ROOT);
		if (on) {
			config.markedPlayers.add(lower);
			config.save();
			source.sendFeedback(Component.literal("PVP Helper: tracking player \"" + playerName + "\""));
		} else {
			boolean removed = config.markedPlayers.remove(lower);
			config.save();
			source.sendFeedback(Component.literal(removed
					? "PVP Helper: stopped tracking \"" + playerName + "\""
					: "PVP Helper: \"" + playerName + "\" wasn't being tracked"));
		}
		return 1;
	}

	private int listTracked(FabricClientCommandSource source) {
		source.sendFeedback(Component.literal(config.markedPlayers.isEmpty()
				? "PVP Helper: not tracking anyone"
				: "PVP Helper tracking: " + String.join(", ", config.markedPlayers)));
		return 1;
	}

	/**
	 * Only players can be tracked. The match ignores case.
	 */
	private boolean isTracked(LivingEntity entity) {
		return entity instanceof Player player
				&& config.markedPlayers.contains(player.getName().getString().toLowerCase(Locale.ROOT));
	}

	// A mob targeting you counts if it can melee at all; a lit creeper always counts; anything else
	// only when it is within melee reach.
	private boolean isThreateningMe(LivingEntity entity, Player self) {
		// This is checked first, so a friendly player never counts as threatening, even while
		// targeting you.
		if (isIgnoredFriendly(entity)) return false;
		// A mob that targets you returns here without any distance test. A lit creeper counts
		// anywhere within the scan radius.
		if (entity instanceof Mob mob && mob.getTarget() == self) return canThreatenMelee(entity);
		if (entity instanceof Creeper creeper && creeper.isIgnited()) return true;
		return canMeleeReach(entity, self);
	}

	private void onClientTick(Minecraft client) {
		if (client.player == null || client.level == null) return;
		long tickStartNanos = System.nanoTime();
		// This is incremented before the parity test, so scans run only when currentTick is even.
		// The 20-tick chat throttles below therefore fire at most once every 10 scans.
		currentTick++;
		LocalPlayer player = client.player;

		// Run heavy scan every other tick (10Hz).
		if ((currentTick & 1L) != 0) return;

		// Record when the player is holding a mace in either hand; the mace landing check below
		// only runs within config.maceHoldWindowTicks of this.
		if (player.getMainHandItem().getItem() instanceof MaceItem
				|| player.getOffhandItem().getItem() instanceof MaceItem) {
			lastMaceHoldTick = currentTick;
		}

		// Inflating a zero-size box gives a cube, not a sphere. With a radius of 16, an entity
		// near a corner about 27.7 blocks away (16 * sqrt(3)) is still included.
		List<LivingEntity> supportedNearby = client.level.getEntitiesOfClass(
				LivingEntity.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				e -> e != player && !isIgnoredFriendly(e) && isSupportedEntity(e)
		);
		// Every non-friendly living entity nearby, not just supported types; used as shooters and
		// targets for the projectile prediction below.
		List<LivingEntity> allNearby = client.level.getEntitiesOfClass(
				LivingEntity.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				e -> e != player && !isIgnoredFriendly(e)
		);

		// The scan builds the new states in this map and swaps them in only at the end, so the HUD
		// never draws a half-finished scan. Later passes put into the same map and win. A
		// predicted shot sets YELLOW over a melee RED, a hazard owner or a mace target sets RED
		// over YELLOW, and tracking runs last of all.
		Map<UUID, Integer> newStates = new HashMap<>();
		boolean meleeDanger = false;
		boolean projectileDanger = false;
		// Largest estimated damage of any incoming hit; compared against health for lethalPulse.
		double worstIncomingDamage = 0;

		for (LivingEntity entity : supportedNearby) {
			int state = STATE_NORMAL;
			boolean threatening = isThreateningMe(entity, player);
			// A ranged mob drawing on you is YELLOW; a melee threat overrides it with RED.
			boolean rangedThreat = false;
			// isUsingItem on a mob targeting you is taken as drawing a bow or crossbow at you.
			if (entity instanceof AbstractSkeleton skeleton && skeleton.getTarget() == player && skeleton.isUsingItem()) {
				rangedThreat = true;
			}
			if (entity instanceof Pillager pillager && pillager.getTarget() == player && pillager.isUsingItem()) {
				rangedThreat = true;
			}
			if (entity instanceof Piglin piglin && piglin.getTarget() == player && piglin.isUsingItem()) {
				rangedThreat = true;
			}
			if (rangedThreat) {
				state = STATE_YELLOW;
				projectileDanger = true;
			}
			if (threatening) {
				state = STATE_RED;
				meleeDanger = true;
				// A mob that targets you is RED and sets meleeDanger even when it is out of reach.
				// Its damage only counts toward lethalPulse once canMeleeReach holds.
				if (canMeleeReach(entity, player)) {
					worstIncomingDamage = Math.max(worstIncomingDamage, estimateMeleeDamage(entity, player));
				}
				if (entity instanceof Creeper creeper && creeper.isIgnited()) {
					// A lit creeper is treated as lethal.
					worstIncomingDamage = Math.max(worstIncomingDamage, player.getHealth());
				}
			}
			newStates.put(entity.getUUID(), state);
		}

		// Primed TNT within 6 blocks is treated as melee danger and as lethal.
		List<PrimedTnt> primedTnt = client.level.getEntitiesOfClass(
				PrimedTnt.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				t -> true
		);
		for (PrimedTnt tnt : primedTnt) {
			double dist = player.position().distanceTo(tnt.position());
			// Distance is measured from your feet. Primed TNT inside the scan radius but beyond 6
			// blocks is ignored.
			if (dist <= 6.0) {
				meleeDanger = true;
				worstIncomingDamage = Math.max(worstIncomingDamage, player.getHealth());
			}
		}

		// Shots about to be fired: a drawn bow or a charged crossbow, simulated from the shooter's
		// eye along its facing direction.
		boolean myShotWillHit = false;
		// allNearby excludes the player, so the player is added here so that its own drawn bow or
		// loaded crossbow is simulated too.
		List<LivingEntity> chargingCandidates = new ArrayList<>(allNearby);
		if (!chargingCandidates.contains(player)) chargingCandidates.add(player);
		for (LivingEntity shooter : chargingCandidates) {
			Vec3 velocity = null;
			if (shooter.isUsingItem() && shooter.getUseItem().getItem() instanceof BowItem) {
				ItemStack activeStack = shooter.getUseItem();
				// Use time elapsed is the full duration minus the ticks remaining.
				int maxUseTicks = activeStack.getItem().getUseDuration(activeStack, shooter);
				int usedTicks = maxUseTicks - shooter.getUseItemRemainingTicks();
				float pull = BowItem.getPowerForTime(usedTicks);
				// A bow that was only just raised has too little pull to matter. At full pull
				// (1.0) the start speed is 3.0 blocks per tick.
				if (pull > 0.05f) {
					velocity = directionFromRotation(shooter).scale(pull * 3.0f);
				}
			}
			// The crossbow is checked only when no bow shot was found. A charged crossbow in
			// either hand counts.
			if (velocity == null) {
				ItemStack mainHand = shooter.getMainHandItem();
				ItemStack offHand = shooter.getOffhandItem();
				boolean charged = (mainHand.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(mainHand))
						|| (offHand.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(offHand));
				if (charged) {
					velocity = directionFromRotation(shooter).scale(config.crossbowArrowSpeed);
				}
			}
			if (velocity == null) continue;
			// The shooter is excluded as a candidate, so a shot from the eye never counts as
			// hitting the shooter itself.
			LivingEntity hitTarget = simulateForwardHit(shooter.getEyePosition(), velocity, shooter, shooter, shooter.level(), player, allNearby);
			if (hitTarget != null) {
				// Both ends of a predicted hit become YELLOW, replacing any RED from the entity
				// loop.
				newStates.put(shooter.getUUID(), STATE_YELLOW);
				newStates.put(hitTarget.getUUID(), STATE_YELLOW);
				if (shooter == player) myShotWillHit = true;
				if (hitTarget == player) {
					projectileDanger = true;
					worstIncomingDamage = Math.max(worstIncomingDamage, estimateProjectileDamage(shooter));
				}
			}
		}

		// Arrows in flight: trajectory extrapolated from their observed movement.
		List<AbstractArrow> arrows = client.level.getEntitiesOfClass(
				AbstractArrow.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				a -> true
		);

		for (AbstractArrow arrow : arrows) {
			Vec3 currentPos = arrow.position();
			Vec3 lastPos = lastArrowPositions.get(arrow.getUUID());
			// Positions are sampled every other tick, so the delta is halved to get a per-tick velocity.
			Vec3 observedVelocity = (lastPos != null)
					? currentPos.subtract(lastPos).scale(0.5)
					: arrow.getDeltaMovement();

			Entity ownerRaw = arrow.getOwner();
			// The owner is excluded so that an arrow just leaving its shooter is not predicted to
			// hit that shooter.
			LivingEntity hitTarget = simulateForwardHit(currentPos, observedVelocity, ownerRaw instanceof LivingEntity ? (LivingEntity) ownerRaw : null, arrow, arrow.level(), player, allNearby);
			if (hitTarget == null) continue;
			if (ownerRaw instanceof LivingEntity shooter) {
				newStates.put(shooter.getUUID(), STATE_YELLOW);
				if (shooter == player) myShotWillHit = true;
			}
			newStates.put(hitTarget.getUUID(), STATE_YELLOW);
			if (hitTarget == player) {
				projectileDanger = true;
				// If the owner is unknown or not living, the same flat 6.0 used by
				// estimateProjectileDamage applies.
				worstIncomingDamage = Math.max(worstIncomingDamage, ownerRaw instanceof LivingEntity shooter ? estimateProjectileDamage(shooter) : 6.0);
			}
		}

		// Drop stale arrow history for despawned arrows to avoid unbounded map growth.
		Set<UUID> stillAlive = new HashSet<>();
		for (AbstractArrow a : arrows) stillAlive.add(a.getUUID());
		// Only arrows seen this scan keep their history, so an arrow that leaves the radius starts
		// over from getDeltaMovement.
		lastArrowPositions.keySet().retainAll(stillAlive);

		// Other hostile projectiles: wither skulls, fireballs, small fireballs, wind charges.
		// A predicted hit on you flags the owner RED.
		// A set, as a small fireball is also a Fireball and both queries return it.
		Set<Projectile> hazards = new LinkedHashSet<>();
		hazards.addAll(client.level.getEntitiesOfClass(
				WitherSkull.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				p -> true
		));
		hazards.addAll(client.level.getEntitiesOfClass(
				Fireball.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				p -> true
		));
		hazards.addAll(client.level.getEntitiesOfClass(
				SmallFireball.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				p -> true
		));
		hazards.addAll(client.level.getEntitiesOfClass(
				WindCharge.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				p -> true
		));

		Set<UUID> hazardsAlive = new HashSet<>();
		for (Projectile hazard : hazards) {
			hazardsAlive.add(hazard.getUUID());
			Vec3 currentPos = hazard.position();
			Vec3 lastPos = lastHazardPositions.get(hazard.getUUID());
			Vec3 velocity = (lastPos != null)
					? currentPos.subtract(lastPos).scale(0.5)
					: hazard.getDeltaMovement();
			lastHazardPositions.put(hazard.getUUID(), currentPos);

			Entity ownerRaw = hazard.getOwner();
			LivingEntity hitTarget = simulateForwardHit(currentPos, velocity, ownerRaw instanceof LivingEntity ? (LivingEntity) ownerRaw : null, hazard, hazard.level(), player, allNearby);
			// Only a predicted hit on you matters here. The owner is set to RED, replacing any
			// YELLOW set earlier.
			if (hitTarget == player) {
				projectileDanger = true;
				worstIncomingDamage = Math.max(worstIncomingDamage, 8.0); // rough flat estimate for any of these hazards
				if (ownerRaw instanceof LivingEntity shooter) {
					newStates.put(shooter.getUUID(), STATE_RED);
				}
			}
		}
		// Hazard history is pruned the same way as arrow history.
		lastHazardPositions.keySet().retainAll(hazardsAlive);

		// TNT minecarts within 6 blocks are handled like primed TNT.
		List<MinecartTNT> tntMinecarts = client.level.getEntitiesOfClass(
				MinecartTNT.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				m -> true
		);
		for (MinecartTNT cart : tntMinecarts) {
			double dist = player.position().distanceTo(cart.position());
			if (dist <= 6.0) {
				meleeDanger = true;
				worstIncomingDamage = Math.max(worstIncomingDamage, player.getHealth());
			}
		}

		// Ender pearls are only used for the debug path overlays; their history is pruned here.
		List<ThrownEnderpearl> pearls = client.level.getEntitiesOfClass(
				ThrownEnderpearl.class,
				new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
				p -> true
		);
		Set<UUID> pearlsAlive = new HashSet<>();
		for (ThrownEnderpearl p : pearls) pearlsAlive.add(p.getUUID());
		// History is pruned to the pearls seen this scan, before any path uses it.
		lastPearlPositions.keySet().retainAll(pearlsAlive);

		boolean wantBlockMarker = isDebugEnabled("block_marker");
		boolean wantTrajectoryDots = isDebugEnabled("trajectory_dots");
		// Both lists are cleared every scan, so turning a flag off empties its overlay at the next
		// scan.
		debugBlockMarkers.clear();
		debugTrajectoryDots.clear();
		if (wantBlockMarker || wantTrajectoryDots) {
			for (AbstractArrow arrow : arrows) {
				Vec3 currentPos = arrow.position();
				Vec3 lastPos = lastArrowPositions.get(arrow.getUUID());
				Vec3 velocity = (lastPos != null) ? currentPos.subtract(lastPos).scale(0.5) : arrow.getDeltaMovement();
				recordDebugPath(currentPos, velocity, arrow, arrow.level(), config.arrowGravity, config.arrowDrag, wantBlockMarker, wantTrajectoryDots);
			}
			for (ThrownEnderpearl pearl : pearls) {
				Vec3 currentPos = pearl.position();
				Vec3 lastPos = lastPearlPositions.get(pearl.getUUID());
				Vec3 velocity = (lastPos != null) ? currentPos.subtract(lastPos).scale(0.5) : pearl.getDeltaMovement();
				recordDebugPath(currentPos, velocity, pearl, pearl.level(), config.pearlGravity, config.pearlDrag, wantBlockMarker, wantTrajectoryDots);
			}
		}

		// These are stored only after the debug paths above, so an arrow's or a pearl's path is
		// built from its movement since the previous scan.
		for (AbstractArrow arrow : arrows) {
			lastArrowPositions.put(arrow.getUUID(), arrow.position());
		}
		for (ThrownEnderpearl pearl : pearls) {
			lastPearlPositions.put(pearl.getUUID(), pearl.position());
		}

		// While a mace was held recently, flag targets far enough below you that your predicted fall
		// lands on them.
		if (currentTick - lastMaceHoldTick <= config.maceHoldWindowTicks) {
			// Only supported, non-friendly entities can be mace targets.
			for (LivingEntity entity : supportedNearby) {
				// Height is measured feet to feet. Targets less than
				// config.maceMinHeightAboveTarget below you are skipped.
				double heightAbove = player.position().y - entity.position().y;
				if (heightAbove < config.maceMinHeightAboveTarget) continue;
				if (predictMaceLanding(player, entity)) {
					newStates.put(entity.getUUID(), STATE_RED);
				}
			}
		}

		// The old states are replaced wholesale. Entities missing from this scan are no longer
		// drawn.
		entityStates.clear();
		entityStates.putAll(newStates);

		// Tracked players get MARKED, replacing any state except a predicted projectile hit (YELLOW).
		if (!config.markedPlayers.isEmpty()) {
			List<LivingEntity> trackCandidates = client.level.getEntitiesOfClass(
					LivingEntity.class,
					new AABB(player.position(), player.position()).inflate(config.entityScanRadius),
					e -> e != player
			);
			// Friendlies are not filtered from this list, so a name that is both a friend and
			// tracked is still marked. Entities that have no entry in newStates are marked too.
			for (LivingEntity entity : trackCandidates) {
				if (isTracked(entity)) {
					Integer existing = entityStates.get(entity.getUUID());
					if (existing == null || existing != STATE_YELLOW) {
						entityStates.put(entity.getUUID(), STATE_MARKED);
					}
				}
			}
		}

		// Priority: both dangers, melee, projectile, own shot will hit, aiming at an entity, nothing.
		if (meleeDanger && projectileDanger) {
			crosshairState = CROSSHAIR_ORANGE;
		} else if (meleeDanger) {
			crosshairState = CROSSHAIR_RED;
		} else if (projectileDanger) {
			crosshairState = CROSSHAIR_YELLOW;
		} else if (myShotWillHit) {
			crosshairState = CROSSHAIR_YELLOW;
		} else if (getTargetedEntity(client) != null) {
			crosshairState = CROSSHAIR_GREEN;
		} else {
			crosshairState = CROSSHAIR_WHITE;
		}

		// The pulse needs an active danger flag, so a mace target or your own shot alone never
		// starts it. For example, a lit creeper or TNT sets the worst damage to your current
		// health, and that always meets the >= test.
		lethalPulse = (meleeDanger || projectileDanger) && worstIncomingDamage >= player.getHealth();

		if (isDebugEnabled("perf_timing")) {
			// Only scan ticks reach this point. The line shows the most recent scan's time, at
			// most every 20 ticks.
			long elapsedMicros = (System.nanoTime() - tickStartNanos) / 1000;
			if (currentTick - lastPerfTimingTick >= 20) {
				lastPerfTimingTick = currentTick;
				player.sendSystemMessage(Component.literal("[PVP Helper debug] tick computation: " + elapsedMicros + "us, entities tracked: " + entityStates.size() + ", arrows: " + arrows.size() + ", pearls: " + pearls.size()));
			}
		}
		if (isDebugEnabled("chat_state") && currentTick - lastChatStateTick >= 20) {
			lastChatStateTick = currentTick;
			String crosshairName = switch (crosshairState) {
				case CROSSHAIR_GREEN -> "GREEN";
				case CROSSHAIR_YELLOW -> "YELLOW";
				case CROSSHAIR_RED -> "RED";
				case CROSSHAIR_ORANGE -> "ORANGE";
				default -> "WHITE";
			};
			player.sendSystemMessage(Component.literal("[PVP Helper debug] crosshair=" + crosshairName + " lethalPulse=" + lethalPulse + " meleeDanger=" + meleeDanger + " projectileDanger=" + projectileDanger + " tracking=" + config.markedPlayers.size()));
		}
	}

	/**
	 * Yaw 0 points along +Z, and pitch -90 points straight up. For example, yaw 90 and pitch 0
	 * give (-1, 0, 0). The vector is already unit length apart from rounding.
	 */
	private Vec3 directionFromRotation(LivingEntity entity) {
		float pitch = entity.getXRot();
		float yaw = entity.getYRot();
		double pitchRad = Math.toRadians(pitch);
		double yawRad = Math.toRadians(yaw);
		double dx = -Math.sin(yawRad) * Math.cos(pitchRad);
		double dy = -Math.sin(pitchRad);
		double dz = Math.cos(yawRad) * Math.cos(pitchRad);
		return new Vec3(dx, dy, dz).normalize();
	}

	/**
	 * Every player is supported. Friendlies are filtered out by the callers, not here.
	 */
	private boolean isSupportedEntity(LivingEntity entity) {
		if (entity instanceof Player) return true;
		EntityType<?> type = entity.getType();
		return ALWAYS_HOSTILE_TYPES.contains(type) || CONDITIONALLY_HOSTILE_TYPES.contains(type);
	}

	// Players and always-hostile mobs can melee you; conditionally hostile mobs only while they have a target.
	private boolean canThreatenMelee(LivingEntity entity) {
		if (entity instanceof Player) return true;
		EntityType<?> type = entity.getType();
		if (ALWAYS_HOSTILE_TYPES.contains(type)) return true;
		if (CONDITIONALLY_HOSTILE_TYPES.contains(type)) {
			// Any target counts here, not only you.
			return entity instanceof Mob mob && mob.getTarget() != null;
		}
		return false;
	}

	// Friendly players are left out of all threat detection.
	private boolean isIgnoredFriendly(LivingEntity entity) {
		// Friend names are compared against the lower-cased player name.
		return entity instanceof Player player
				&& config.friendlyPlayers.contains(player.getName().getString().toLowerCase(Locale.ROOT));
	}

	private boolean canMeleeReach(LivingEntity attacker, Player target) {
		if (!canThreatenMelee(attacker)) return false;

		// Gap between the two hitboxes compared against the attacker's reach, then a line-of-sight check.
		AABB attackerAABB = attacker.getBoundingBox();
		AABB targetAABB = target.getBoundingBox();
		// The per-axis gap is 0 wherever the boxes overlap. For example, an attacker at x 0..0.6
		// and a target at x 3.6..4.2 gives dx = 3.0. With dy and dz at 0, that is exactly at a
		// reach of 3 and still counts, because the test is strictly greater.
		double dx = Math.max(0, Math.max(attackerAABB.minX - targetAABB.maxX, targetAABB.minX - attackerAABB.maxX));
		double dy = Math.max(0, Math.max(attackerAABB.minY - targetAABB.maxY, targetAABB.minY - attackerAABB.maxY));
		double dz = Math.max(0, Math.max(attackerAABB.minZ - targetAABB.maxZ, targetAABB.minZ - attackerAABB.maxZ));
		if (dx * dx + dy * dy + dz * dz > Math.pow(getMeleeReach(attacker), 2)) return false;
		// The ray runs eye to eye and ignores fluids, so only block colliders break line of sight.
		HitResult obstruction = attacker.level().clip(new ClipContext(
				attacker.getEyePosition(),
				target.getEyePosition(),
				ClipContext.Block.COLLIDER,
				ClipContext.Fluid.NONE,
				attacker
		));
		return obstruction.getType() != HitResult.Type.BLOCK;
	}

	private double getMeleeReach(LivingEntity entity) {
		// Entities without this attribute use config.defaultMeleeReach.
		AttributeInstance attributeInstance = entity.getAttribute(Attributes.ENTITY_INTERACTION_RANGE);
		if (attributeInstance != null) return attributeInstance.getValue();
		return config.defaultMeleeReach;
	}

	// Rough damage of one melee hit: the attacker's attack damage reduced by the target's armor,
	// toughness and Resistance.
	private double estimateMeleeDamage(LivingEntity attacker, LivingEntity target) {
		AttributeInstance atkAttr = attacker.getAttribute(Attributes.ATTACK_DAMAGE);
		double damage = (atkAttr != null) ? atkAttr.getValue() : 3.0; // bare-hand/fallback
		return applyDefense(damage, target);
	}

	// Flat estimate for a projectile hit; no defense is applied.
	private double estimateProjectileDamage(LivingEntity shooter) {
		return applyDefense(6.0, null);
	}

	private double applyDefense(double rawDamage, LivingEntity target) {
		double damage = rawDamage;
		// With no target, the raw damage is returned unchanged.
		if (target == null) return damage;
		double armor = 0;
		double toughness = 0;
		AttributeInstance armorAttr = target.getAttribute(Attributes.ARMOR);
		if (armorAttr != null) armor = armorAttr.getValue();
		AttributeInstance toughAttr = target.getAttribute(Attributes.ARMOR_TOUGHNESS);
		if (toughAttr != null) toughness = toughAttr.getValue();
		// The reduction is capped at 20 points, which is 80%. For example, 6 damage against armor
		// 20 and toughness 8 gives max(4, 20 - 6/4) = 18.5, so 6 * (1 - 18.5/25) = 1.56.
		double armorReduction = Math.min(20.0, Math.max(armor / 5.0, armor - damage / (2.0 + toughness / 4.0)));
		damage *= 1.0 - (armorReduction / 25.0);
		MobEffectInstance resistance = target.getEffect(MobEffects.RESISTANCE);
		if (resistance != null) {
			int amplifier = resistance.getAmplifier() + 1; // Resistance I = amplifier 0
			// Each Resistance level removes 20%, so 1.56 drops to 1.248 at level I. Level V or
			// higher gives 0, and the max keeps damage from going negative.
			damage *= Math.max(0, 1.0 - amplifier * 0.2);
		}
		return Math.max(0, damage);
	}

	// Simulates the player's fall for up to config.maceSimTicks ticks. A hit is any step ending within
	// config.maceFallRadius horizontally and 2 blocks vertically of the target; touching a block first
	// counts as a miss.
	private boolean predictMaceLanding(Player self, LivingEntity target) {
		Vec3 pos = self.position();
		Vec3 velocity = self.getDeltaMovement();
		Level world = self.level();
		// If config.maceSimTicks is 0 or less, this always returns false.
		for (int tick = 0; tick < config.maceSimTicks; tick++) {
			Vec3 nextPos = pos.add(velocity);
			HitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
			Vec3 landingPoint = (hit != null && hit.getType() == HitResult.Type.BLOCK) ? hit.getLocation() : nextPos;
			// A block impact ends the simulation only after the target test below.
			boolean landed = hit != null && hit.getType() == HitResult.Type.BLOCK;

			double horizontalDist = Math.sqrt(Math.pow(landingPoint.x - target.position().x, 2)
					+ Math.pow(landingPoint.z - target.position().z, 2));
			boolean nearTargetHeight = Math.abs(landingPoint.y - target.position().y) <= 2.0;
			// This is checked before the landed test. A step that ends on a block still counts as
			// a hit when that impact point is near the target.
			if (horizontalDist <= config.maceFallRadius && nearTargetHeight) return true;
			if (landed) return false;

			pos = nextPos;
			// Drag is applied to vertical speed before gravity, while horizontal speed stays
			// constant. With drag 0.98 and gravity 0.08 from rest, the vertical speed goes -0.08,
			// then -0.1584.
			velocity = velocity.multiply(1.0, config.playerFallDrag, 1.0).subtract(0.0, config.playerFallGravity, 0.0);
		}
		return false;
	}

	// Runs the same trajectory sim as simulateForwardHit, recording the block impact point and/or
	// every fourth position for the debug overlays.
	private void recordDebugPath(Vec3 startPos, Vec3 startVelocity, Entity raycastEntity, Level world, double gravity, double drag, boolean wantBlockMarker, boolean wantTrajectoryDots) {
		Vec3 velocity = startVelocity;
		Vec3 pos = startPos;
		for (int tick = 0; tick < config.trajectorySimTicks; tick++) {
			Vec3 nextPos = pos.add(velocity);
			HitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, raycastEntity));
			if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
				if (wantBlockMarker) debugBlockMarkers.add(hit.getLocation());
				return;
			}
			// Dots are recorded at steps 0, 4, 8 and so on, which are the positions after 1, 5 and
			// 9 moves.
			if (wantTrajectoryDots && tick % 4 == 0) debugTrajectoryDots.add(nextPos);
			pos = nextPos;
			velocity = velocity.multiply(drag, drag, drag).subtract(0.0, gravity, 0.0);
		}
	}

	// Steps the projectile forward tick by tick and tests each segment against every candidate's
	// padded hitbox, moved along the candidate's current velocity. Stops at the first block hit.
	// Returns the hit LivingEntity or null.
	private LivingEntity simulateForwardHit(Vec3 startPos, Vec3 startVelocity, LivingEntity excludeCandidate, Entity raycastEntity, Level world, Player self, List<LivingEntity> allNearby) {
		Vec3 velocity = startVelocity;
		Vec3 pos = startPos;
		// This is a copy, so appending the player never changes the caller's list. allNearby
		// excludes the player, so the player is always appended.
		List<LivingEntity> targets = new ArrayList<>(allNearby);
		if (!targets.contains(self)) targets.add(self);

		for (int tick = 0; tick < config.trajectorySimTicks; tick++) {
			Vec3 nextPos = pos.add(velocity);
			HitResult hit = world.clip(new ClipContext(pos, nextPos, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, raycastEntity));
			Vec3 segmentEnd = nextPos;
			boolean blockedThisStep = false;
			if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
				segmentEnd = hit.getLocation();
				blockedThisStep = true;
			}
			for (LivingEntity candidate : targets) {
				if (candidate == excludeCandidate) continue;
				// The hitbox is moved by the candidate's current velocity times the step number,
				// which assumes it keeps moving in a straight line. At step 0 the box is not
				// moved.
				AABB hitbox = candidate.getBoundingBox().move(candidate.getDeltaMovement().scale(tick)).inflate(config.arrowHitboxPad);
				// contains(pos) catches a candidate that is already overlapping the start point.
				// The clip test catches a segment that passes through the box without ending
				// inside it.
				if (hitbox.contains(pos) || hitbox.contains(segmentEnd) || hitbox.clip(pos, segmentEnd).isPresent()) {
					// The first candidate in list order is returned within a step, not necessarily
					// the one closest along the segment.
					return candidate;
				}
			}
			// Candidates are tested before this stop, so an entity touched on the segment up to
			// the block impact still counts as hit.
			if (blockedThisStep) return null;

			pos = nextPos;
			// Arrow drag and gravity from config are used for every projectile passed in, hazards
			// included.
			velocity = velocity.multiply(config.arrowDrag, config.arrowDrag, config.arrowDrag).subtract(0.0, config.arrowGravity, 0.0);
		}
		return null;
	}

	private Entity getTargetedEntity(Minecraft client) {
		return client.crosshairPickEntity;
	}

	/**
	 * Runs every frame and only draws what the last scan stored.
	 */
	private void onHudRender(GuiGraphicsExtractor context, DeltaTracker tickCounter) {
		Minecraft client = Minecraft.getInstance();
		if (client.player == null || client.level == null || client.gameRenderer == null) return;

		if (showEntityMarkers && !entityStates.isEmpty()) drawEntityMarkers(context, client);

		if (!config.debugFlags.isEmpty()) drawDebugOverlays(context, client);
	}

	// Crosshair color in ARGB; opaque white when the colored crosshair is off or not initialized.
	public static int getCrosshairColor() {
		PvpHelperClient current = instance;
		// Before onInitializeClient publishes the instance, or while the crosshair toggle is off,
		// this is always opaque white.
		return current != null && crosshairEnabled ? current.getCrosshairColorInternal() : 0xFFFFFFFF;
	}

	private int getCrosshairColorInternal() {
		// White is returned directly, so it never pulses.
		if (crosshairState == CROSSHAIR_WHITE) return 0xFFFFFFFF;
		int color = switch (crosshairState) {
			case CROSSHAIR_YELLOW -> highContrastColors ? 0xFFFFFF00 : 0xFFFFE619;
			case CROSSHAIR_RED -> highContrastColors ? 0xFFFF0055 : 0xFFFF2626;
			case CROSSHAIR_ORANGE -> highContrastColors ? 0xFFFF7A00 : 0xFFFF8C1A;
			// The default branch covers CROSSHAIR_GREEN.
			default -> highContrastColors ? 0xFF00FF66 : 0xFF33FF33; // green
		};
		float alpha = lethalPulse ? pulseAlpha() : 1.0f;
		return withAlpha(color, alpha);
	}

	private float pulseAlpha() {
		// Sine oscillation between 0.4 and 1.0 with a 600ms period.
		double phase = (System.currentTimeMillis() % 600) / 600.0; // 0..1 over 600ms
		double wave = (Math.sin(phase * Math.PI * 2) + 1) / 2;     // 0..1
		return (float) (0.4 + wave * 0.6);
	}

	/**
	 * This scales the colour's existing alpha rather than replacing it. For example, 0xFF times
	 * 0.4 rounds to 102.
	 */
	private int withAlpha(int argb, float alpha) {
		int alphaByte = Math.round(((argb >>> 24) & 0xFF) * alpha);
		return (alphaByte << 24) | (argb & 0x00FFFFFF);
	}

	/**
	 * Entities are queried again every frame, so boxes follow their current positions, while
	 * states come from the last scan.
	 */
	private void drawEntityMarkers(GuiGraphicsExtractor context, Minecraft client) {
		Camera camera = client.gameRenderer.mainCamera();
		Vec3 cameraPos = camera.position();
		GameRenderer gameRenderer = client.gameRenderer;
		int screenWidth = context.guiWidth();
		int screenHeight = context.guiHeight();

		List<LivingEntity> nearby = client.level.getEntitiesOfClass(
				LivingEntity.class,
				new AABB(client.player.position(), client.player.position()).inflate(config.entityScanRadius),
				e -> e != client.player
		);

		for (LivingEntity entity : nearby) {
			Integer state = entityStates.get(entity.getUUID());
			// Entities with no state, or STATE_NORMAL, get no outline.
			if (state == null || state == STATE_NORMAL) continue;

			int baseColor = switch (state) {
				case STATE_RED -> 0xE6FF2626;
				case STATE_MARKED -> 0xE60DE5FF; // tracked player: cyan
				default -> 0xE6FFE619; // yellow
			};
			// Tracked players are only outlined while in line of sight.
			if (state == STATE_MARKED) {
				// The ray goes from the camera to the middle of the bounding box. Any block
				// collider on the way hides the outline.
				HitResult sightCheck = client.level.clip(new ClipContext(
						cameraPos,
						entity.position().add(0.0, entity.getBbHeight() / 2.0, 0.0),
						ClipContext.Block.COLLIDER,
						ClipContext.Fluid.NONE,
						client.player
				));
				if (sightCheck != null && sightCheck.getType() == HitResult.Type.BLOCK) continue;
			}

			// Only RED markers pulse. Other markers scale their alpha by itself: for 0xE6, that is
			// 230 * 230/255, which is about 207 as the drawn alpha.
			float alpha = ((state == STATE_RED) && lethalPulse) ? pulseAlpha() : (baseColor >>> 24) / 255.0f;
			int color = withAlpha(baseColor, alpha);

			AABB box = entity.getBoundingBox();
			float minScreenX = Float.MAX_VALUE;
			float minScreenY = Float.MAX_VALUE;
			float maxScreenX = -Float.MAX_VALUE;
			float maxScreenY = -Float.MAX_VALUE;
			boolean anyBehindCamera = false;

			// All eight box corners are projected, and their screen bounds form the outline.
			double[] xs = {box.minX, box.maxX};
			double[] ys = {box.minY, box.maxY};
			double[] zs = {box.minZ, box.maxZ};

			for (double x : xs) {
				for (double y : ys) {
					for (double z : zs) {
						float[] screen = worldToScreen(gameRenderer, cameraPos, new Vec3(x, y, z), screenWidth, screenHeight);
						if (screen == null) {
							anyBehindCamera = true;
							continue;
						}
						minScreenX = Math.min(minScreenX, screen[0]);
						minScreenY = Math.min(minScreenY, screen[1]);
						maxScreenX = Math.max(maxScreenX, screen[0]);
						maxScreenY = Math.max(maxScreenY, screen[1]);
					}
				}
			}

			// One corner behind the camera skips the whole box, so entities partly behind you are
			// not outlined.
			if (anyBehindCamera) continue;
			drawScreenBoxOutline(context, minScreenX, minScreenY, maxScreenX, maxScreenY, color);
		}
	}

	private void drawDebugOverlays(GuiGraphicsExtractor context, Minecraft client) {
		Camera camera = client.gameRenderer.mainCamera();
		Vec3 cameraPos = camera.position();
		GameRenderer gameRenderer = client.gameRenderer;
		int screenWidth = context.guiWidth();
		int screenHeight = context.guiHeight();

		int blockMarkerColor = 0xE6FF33FF;   // magenta
		int trajectoryDotColor = 0xE6FFFFFF; // white
		int hitboxOverlayColor = 0x99AAAAAA; // translucent grey

		if (isDebugEnabled("block_marker")) {
			for (Vec3 point : debugBlockMarkers) {
				drawDebugPoint(context, gameRenderer, cameraPos, point, screenWidth, screenHeight, blockMarkerColor, 5.0f);
			}
		}
		if (isDebugEnabled("trajectory_dots")) {
			for (Vec3 point : debugTrajectoryDots) {
				drawDebugPoint(context, gameRenderer, cameraPos, point, screenWidth, screenHeight, trajectoryDotColor, 2.0f);
			}
		}
		if (isDebugEnabled("hitbox_overlay")) {
			List<LivingEntity> nearby = client.level.getEntitiesOfClass(
					LivingEntity.class,
					new AABB(client.player.position(), client.player.position()).inflate(config.entityScanRadius),
					e -> e != client.player
			);
			for (LivingEntity entity : nearby) {
				AABB box = entity.getBoundingBox();
				float minScreenX = Float.MAX_VALUE;
				float minScreenY = Float.MAX_VALUE;
				float maxScreenX = -Float.MAX_VALUE;
				float maxScreenY = -Float.MAX_VALUE;
				boolean anyBehindCamera = false;

				double[] xs = {box.minX, box.maxX};
				double[] ys = {box.minY, box.maxY};
				double[] zs = {box.minZ, box.maxZ};

				for (double x : xs) {
					for (double y : ys) {
						for (double z : zs) {
							float[] screen = worldToScreen(gameRenderer, cameraPos, new Vec3(x, y, z), screenWidth, screenHeight);
							if (screen == null) {
								anyBehindCamera = true;
								continue;
							}
							minScreenX = Math.min(minScreenX, screen[0]);
							minScreenY = Math.min(minScreenY, screen[1]);
							maxScreenX = Math.max(maxScreenX, screen[0]);
							maxScreenY = Math.max(maxScreenY, screen[1]);
						}
					}
				}

				if (anyBehindCamera) continue;
				drawScreenBoxOutline(context, minScreenX, minScreenY, maxScreenX, maxScreenY, hitboxOverlayColor);
			}
		}
	}

	private void drawDebugPoint(GuiGraphicsExtractor context, GameRenderer gameRenderer, Vec3 cameraPos, Vec3 worldPos, int screenWidth, int screenHeight, int argbColor, float halfSize) {
		float[] screen = worldToScreen(gameRenderer, cameraPos, worldPos, screenWidth, screenHeight);
		if (screen == null) return; // behind the camera — nothing to draw
		// The square is 2 * halfSize wide, so a half size of 5 gives a 10-pixel marker.
		int x1 = (int) (screen[0] - halfSize);
		int y1 = (int) (screen[1] - halfSize);
		int x2 = (int) (screen[0] + halfSize);
		int y2 = (int) (screen[1] + halfSize);
		context.fill(x1, y1, x2, y2, argbColor);
	}

	private void drawScreenBoxOutline(GuiGraphicsExtractor context, float minX, float minY, float maxX, float maxY, int argbColor) {
		int thickness = 1;
		int x1 = (int) minX;
		int y1 = (int) minY;
		int x2 = (int) maxX;
		int y2 = (int) maxY;

		// All four edges are drawn inside the rectangle, so the right and bottom lines end at x2
		// and y2.
		context.fill(x1, y1, x2, y1 + thickness, argbColor);
		context.fill(x1, y2 - thickness, x2, y2, argbColor);
		context.fill(x1, y1, x1 + thickness, y2, argbColor);
		context.fill(x2 - thickness, y1, x2, y2, argbColor);
	}

	private float[] worldToScreen(GameRenderer gameRenderer, Vec3 cameraPos, Vec3 worldPos, int screenWidth, int screenHeight) {
		Vec3 projected = gameRenderer.projectPointToScreen(worldPos);

		// Non-finite coordinates or a depth of 0 or less are treated as behind the camera, and
		// callers skip the point.
		if (!Double.isFinite(projected.x) || !Double.isFinite(projected.y) || projected.z <= 0.0) {
			return null;
		}

		float ndcX = (float) projected.x;
		float ndcY = (float) projected.y;

		float screenX = (ndcX * 0.5f + 0.5f) * screenWidth;
		// Screen Y is flipped because NDC +1 is the top while GUI y grows downward. For example,
		// NDC (0, 0) maps to the screen centre and (1, 1) maps to (width, 0).
		float screenY = (1.0f - (ndcY * 0.5f + 0.5f)) * screenHeight;

		return new float[]{screenX, screenY};
	}
}
