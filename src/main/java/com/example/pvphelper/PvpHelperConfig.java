/*
 * Keeps the mod's settings as public fields that Gson maps by name onto JSON keys, so renaming a
 * field loses its saved value. load reads the file into a fresh instance. Gson builds that
 * instance through the no-argument constructor, so the initialisers below fill any key the file
 * lacks. Callers change fields in place and then call save, which writes every field back. Both
 * methods resolve the path through the loader on each call.
 */
package com.example.pvphelper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Persistent settings of the mod, kept as pretty JSON in pvphelper.json in the loader's config
 * folder. Fields missing from the file keep their defaults.
 */
public class PvpHelperConfig {
	/**
	 * Static, so Gson leaves it out of the saved JSON; only the instance fields become keys.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	public boolean markersEnabled = false;
	public boolean crosshairEnabled = true;
	public boolean highContrastColors = false;

	// Sets of lower-cased names, kept in insertion order.
	public Set<String> debugFlags = new LinkedHashSet<>();
	public Set<String> friendlyPlayers = new LinkedHashSet<>();
	public Set<String> markedPlayers = new LinkedHashSet<>();

	public int maceHoldWindowTicks = 40;
	public int trajectorySimTicks = 100;
	public int maceSimTicks = 40;

	public double entityScanRadius = 16.0;
	// Added to every side of a candidate's hitbox in the projectile simulation.
	public double arrowHitboxPad = 0.3;
	// The game's arrow and ender pearl physics, per tick.
	public double arrowDrag = 0.99;
	public double arrowGravity = 0.05;
	public double crossbowArrowSpeed = 3.15;
	public double pearlGravity = 0.03;
	public double pearlDrag = 0.99;
	public double maceMinHeightAboveTarget = 3.0;
	public double maceFallRadius = 1.5;
	public double playerFallDrag = 0.98;
	public double playerFallGravity = 0.08;
	public double defaultMeleeReach = 3.0;

	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve("pvphelper.json");
	}

	/**
	 * A missing or unreadable file gives the defaults.
	 */
	public static PvpHelperConfig load() {
		Path path = path();
		if (Files.exists(path)) {
			try (Reader reader = Files.newBufferedReader(path)) {
				// An empty file makes fromJson return null rather than throw, and the next line
				// turns that into defaults.
				PvpHelperConfig config = GSON.fromJson(reader, PvpHelperConfig.class);
				if (config != null) return config;
			} catch (IOException | JsonParseException e) {
				System.err.println("PVP Helper: could not read " + path + ", using defaults: " + e);
			}
		}
		return new PvpHelperConfig();
	}

	public void save() {
		Path path = path();
		try {
			// Makes the config folder on the first save, since newBufferedWriter fails when the
			// parent folder is missing.
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				GSON.toJson(this, writer);
			}
		} catch (IOException e) {
			// Failures are only logged, so the caller cannot tell whether the settings were
			// stored.
			System.err.println("PVP Helper: could not write " + path + ": " + e);
		}
	}
}
