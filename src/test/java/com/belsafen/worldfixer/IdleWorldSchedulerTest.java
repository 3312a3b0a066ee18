package com.belsafen.worldfixer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class IdleWorldSchedulerTest {
	private final class_3218 world = new class_3218(new class_5321<>(new class_2960("minecraft", "overworld")));
	private final MinecraftServer server = new MinecraftServer(List.of(world));

	// Only onInitialize sets the config, from the server's config folder.
	private static void configure(WorldFixerConfig config) throws ReflectiveOperationException {
		Field field = WorldFixer.class.getDeclaredField("config");
		field.setAccessible(true);
		field.set(null, config);
	}

	@AfterEach
	void restoreDefaults() throws ReflectiveOperationException {
		configure(WorldFixerConfig.defaults());
	}

	private static void tick(MinecraftServer server, int ticks) {
		for (int tick = 0; tick < ticks; tick++) {
			IdleWorldScheduler.onServerTick(server);
		}
	}

	@Test
	void emptyWorldSkipsAfterGraceAndScanAndWakesForPlayers() throws ReflectiveOperationException {
		// Scans every 20 ticks, 50 ticks of grace, maintenance ticks far away.
		configure(new WorldFixerConfig(true, true, 20, 20_000, 50));
		tick(server, 50);
		assertFalse(IdleWorldScheduler.shouldSkipTick(world));
		tick(server, 10);
		assertTrue(IdleWorldScheduler.shouldSkipTick(world));

		world.method_18456().add(new class_3222());
		assertFalse(IdleWorldScheduler.shouldSkipTick(world));
		// Once empty again it keeps ticking until the next scan.
		world.method_18456().clear();
		tick(server, 19);
		assertFalse(IdleWorldScheduler.shouldSkipTick(world));
		tick(server, 1);
		assertTrue(IdleWorldScheduler.shouldSkipTick(world));
	}

	@Test
	void newServerStartsOverAndThrottlingOffTicksEveryWorld() throws ReflectiveOperationException {
		tick(server, 700);
		assertTrue(IdleWorldScheduler.shouldSkipTick(world));
		// Its scan came at 600 of its own ticks, so 500 ticks of a new server scanned nothing yet.
		tick(new MinecraftServer(List.of(world)), 500);
		assertFalse(IdleWorldScheduler.shouldSkipTick(world));

		configure(new WorldFixerConfig(true, false, 600, 600, 200));
		tick(server, 600);
		assertFalse(IdleWorldScheduler.shouldSkipTick(world));
	}
}
