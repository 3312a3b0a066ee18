/*
 * Decides per world whether a world tick may be skipped because its method_18456() collection is
 * empty. onServerTick() must run once per server tick. It counts ticks and resets all state when a
 * different server object appears. After the startup grace period it rescans every world each
 * scanIntervalTicks and marks the empty ones idle. shouldSkipTick() reads that per-world state and
 * clears idle at once when the world is non-empty again. It still lets one tick in every
 * maintenanceIntervalTicks through.
 */
package com.belsafen.worldfixer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1937;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class IdleWorldScheduler {
	private static final Map<class_5321<class_1937>, IdleWorldState> STATES = new ConcurrentHashMap<>();

	private static MinecraftServer activeServer;
	private static long serverTicks;

	private IdleWorldScheduler() {
	}

	public static void onServerTick(MinecraftServer server) {
		WorldFixerConfig config = WorldFixer.config();
		// Reset all tracking when a different server instance starts ticking.
		if (activeServer != server) {
			activeServer = server;
			serverTicks = 0;
			STATES.clear();
		}

		serverTicks++;
		if (!config.idleWorldThrottling() || serverTicks < config.startupGraceTicks()) {
			return;
		}

		// With the defaults (grace 200, interval 600), the first scan is at tick 600 and then
		// every 600 ticks.
		if (serverTicks % config.scanIntervalTicks() != 0) {
			return;
		}

		for (class_3218 world : server.method_3738()) {
			IdleWorldState state = stateFor(world);
			state.lastScanTick = serverTicks;
			state.idle = world.method_18456().isEmpty();
			if (!state.idle) {
				state.lastActiveTick = serverTicks;
			}
		}
	}

	public static boolean shouldSkipTick(class_3218 world) {
		WorldFixerConfig config = WorldFixer.config();
		if (!config.idleWorldThrottling() || serverTicks < config.startupGraceTicks()) {
			return false;
		}

		IdleWorldState state = stateFor(world);
		if (!world.method_18456().isEmpty()) {
			state.idle = false;
			state.lastActiveTick = serverTicks;
			return false;
		}

		// Only skip worlds that a scan has already marked idle.
		if (state.lastScanTick == 0 || !state.idle) {
			return false;
		}

		return !isMaintenanceTick(world, config.maintenanceIntervalTicks());
	}

	private static IdleWorldState stateFor(class_3218 world) {
		return STATES.computeIfAbsent(world.method_27983(), key -> new IdleWorldState());
	}

	private static boolean isMaintenanceTick(class_3218 world, int intervalTicks) {
		int interval = Math.max(1, intervalTicks);
		// Per-world offset spreads maintenance ticks of different worlds apart.
		int offset = Math.floorMod(world.method_27983().method_29177().hashCode(), interval);
		// With interval 600 and offset 150, ticks 450, 1050 and 1650 run and all the ticks between
		// them are skipped.
		return Math.floorMod(serverTicks + offset, interval) == 0;
	}

	private static final class IdleWorldState {
		private boolean idle;
		private long lastScanTick;
		private long lastActiveTick;
	}
}
