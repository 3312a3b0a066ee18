/*
 * Runs the mod end to end in a separate JVM through the launcher that applies the mixin. The run
 * lasts 1800 server ticks, with one player in the overworld and none in the nether, and it feeds
 * one broken-block warning on standard input. The test then reads the tick counts, the suppressed
 * count and the written config file from the output.
 */
package com.belsafen.worldfixer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldFixerTest {
	@Test
	void startsWithItsMixinAndThrottlesEmptyWorlds(@TempDir Path dir) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
			"-cp", System.getProperty("java.class.path"), "net.fabricmc.loader.launch.Launcher",
			"1800", "minecraft:overworld=1", "minecraft:the_nether=0")
			.directory(dir.toFile()).redirectErrorStream(true).start();
		process.getOutputStream().write("WARN net.minecraft.class_2818 Failed to load block at 1 64 2\n".getBytes(StandardCharsets.UTF_8));
		// Closing standard input ends the log lines, so the server can start ticking.
		process.getOutputStream().close();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// The output is the failure message, so a crash shows its log.
		assertEquals(0, process.waitFor(), output);

		// After the grace and the first scan at 600 ticks, the empty world ticks on 2 maintenance ticks of 1200.
		assertTrue(output.contains("minecraft:overworld ticked 1800 times"), output);
		assertTrue(output.contains("minecraft:the_nether ticked 602 times"), output);
		assertTrue(output.contains("Suppressed broken block warnings: 1"), output);
		assertTrue(Files.exists(dir.resolve("config/world_fixer.properties")));
	}
}
