/*
 * Checks WorldFixerConfig.load against files in a temporary folder. Values are given in seconds
 * and come back as ticks at 20 per second. A missing file is created with the defaults, and bad
 * values or an unreadable file fall back to defaults without the file being changed.
 */
package com.belsafen.worldfixer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldFixerConfigTest {
	@TempDir
	Path dir;

	private WorldFixerConfig load(String text) throws IOException {
		Path path = dir.resolve("world_fixer.properties");
		Files.writeString(path, text);
		return WorldFixerConfig.load(path);
	}

	@Test
	void missingFileIsWrittenInSecondsAndGivesDefaults() throws IOException {
		// The config folder does not exist yet, so load has to create it as well as the file.
		Path path = dir.resolve("config/world_fixer.properties");
		assertEquals(WorldFixerConfig.defaults(), WorldFixerConfig.load(path));

		Properties written = new Properties();
		try (Reader reader = Files.newBufferedReader(path)) {
			written.load(reader);
		}
		// 30 seconds gives the default 600 ticks for both intervals, and 10 seconds the 200-tick
		// grace.
		assertEquals(Map.of("suppressBrokenBlockWarnings", "true", "idleWorldThrottling", "true",
			"scanIntervalSeconds", "30", "maintenanceIntervalSeconds", "30", "startupGraceSeconds", "10"), written);
	}

	@Test
	void secondsAreReadAsTicksAndMistakesFallBack() throws IOException {
		// 5 s × 20 = 100, 60 s = 1200 and 2 s = 40 ticks; TRUE in capitals still counts as true.
		assertEquals(new WorldFixerConfig(false, true, 100, 1200, 40), load(
			"suppressBrokenBlockWarnings=false\nidleWorldThrottling=TRUE\nscanIntervalSeconds=5\nmaintenanceIntervalSeconds=60\nstartupGraceSeconds=2\n"));
		// Not a number and blank keep the default, below one second gives one, and "yes" is false.
		assertEquals(new WorldFixerConfig(true, false, 600, 600, 20), load(
			"idleWorldThrottling=yes\nscanIntervalSeconds=soon\nmaintenanceIntervalSeconds= \nstartupGraceSeconds=-5\n"));
	}

	@Test
	void unreadableFileGivesDefaultsAndStays() throws IOException {
		Path path = dir.resolve("world_fixer.properties");
		// A byte that is not UTF-8 fails the read.
		byte[] broken = "scanIntervalSeconds=5\n\u00ff".getBytes(StandardCharsets.ISO_8859_1);
		Files.write(path, broken);
		assertEquals(WorldFixerConfig.defaults(), WorldFixerConfig.load(path));
		// The bytes are unchanged, so load does not replace an unreadable file with the defaults.
		assertArrayEquals(broken, Files.readAllBytes(path));
	}
}
