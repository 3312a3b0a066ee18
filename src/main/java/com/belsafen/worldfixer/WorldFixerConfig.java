/*
 * Holds the mod settings with all intervals in ticks, while the properties file stores them in
 * seconds. load() reads the file if it exists. Otherwise it writes a default file and parses the
 * still-empty properties, so every field takes its default. Each key falls back to its own default
 * when it is absent, blank or unparseable. A read error returns the defaults as a whole.
 */
package com.belsafen.worldfixer;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

public record WorldFixerConfig(
	boolean suppressBrokenBlockWarnings,
	boolean idleWorldThrottling,
	int scanIntervalTicks,
	int maintenanceIntervalTicks,
	int startupGraceTicks
) {
	private static final WorldFixerConfig DEFAULTS = new WorldFixerConfig(true, true, 600, 600, 200);

	public static WorldFixerConfig defaults() {
		return DEFAULTS;
	}

	public static WorldFixerConfig load(Path path) {
		Properties properties = new Properties();
		if (Files.exists(path)) {
			try (Reader reader = Files.newBufferedReader(path)) {
				properties.load(reader);
			} catch (IOException exception) {
				WorldFixer.LOGGER.warn("Could not read {}, using defaults.", path, exception);
				return DEFAULTS;
			}
		} else {
			writeDefaultFile(path);
		}

		return new WorldFixerConfig(
			booleanProperty(properties, "suppressBrokenBlockWarnings", DEFAULTS.suppressBrokenBlockWarnings),
			booleanProperty(properties, "idleWorldThrottling", DEFAULTS.idleWorldThrottling),
			secondsProperty(properties, "scanIntervalSeconds", DEFAULTS.scanIntervalTicks),
			secondsProperty(properties, "maintenanceIntervalSeconds", DEFAULTS.maintenanceIntervalTicks),
			secondsProperty(properties, "startupGraceSeconds", DEFAULTS.startupGraceTicks)
		);
	}

	private static void writeDefaultFile(Path path) {
		Properties defaults = new Properties();
		defaults.setProperty("suppressBrokenBlockWarnings", Boolean.toString(DEFAULTS.suppressBrokenBlockWarnings));
		defaults.setProperty("idleWorldThrottling", Boolean.toString(DEFAULTS.idleWorldThrottling));
		// Ticks are divided by 20 so the file holds seconds (600 ticks become 30, 200 become 10),
		// and load multiplies them back by 20.
		defaults.setProperty("scanIntervalSeconds", Integer.toString(DEFAULTS.scanIntervalTicks / 20));
		defaults.setProperty("maintenanceIntervalSeconds", Integer.toString(DEFAULTS.maintenanceIntervalTicks / 20));
		defaults.setProperty("startupGraceSeconds", Integer.toString(DEFAULTS.startupGraceTicks / 20));

		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				defaults.store(writer, "World Fixer server config");
			}
		} catch (IOException exception) {
			// A write failure is only logged; load still returns the defaults.
			WorldFixer.LOGGER.warn("Could not create default config at {}.", path, exception);
		}
	}

	private static boolean booleanProperty(Properties properties, String key, boolean fallback) {
		String value = properties.getProperty(key);
		if (value == null || value.isBlank()) {
			return fallback;
		}
		// Boolean.parseBoolean gives true only for "true" in any case, so values like "yes" or "1"
		// read as false.
		return Boolean.parseBoolean(value.trim());
	}

	// Reads a value in seconds and converts it to ticks (20 per second), at least one second.
	private static int secondsProperty(Properties properties, String key, int fallbackTicks) {
		String value = properties.getProperty(key);
		if (value == null || value.isBlank()) {
			return fallbackTicks;
		}

		try {
			int seconds = Integer.parseInt(value.trim());
			// Values below 1 are raised to 1 second: "0" or "-5" give 20 ticks, and "30" gives
			// 600.
			return Math.max(1, seconds) * 20;
		} catch (NumberFormatException exception) {
			// Non-numeric text such as "abc" logs a warning and keeps the default tick count.
			WorldFixer.LOGGER.warn("Invalid config value {}={}, using default.", key, value);
			return fallbackTicks;
		}
	}
}
