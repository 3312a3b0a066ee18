/*
 * Fabric entry point that loads the properties file from the loader's config directory, installs
 * the log filter with it, and logs the resulting settings; other classes read the shared settings
 * through config().
 */
package com.belsafen.worldfixer;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class WorldFixer implements ModInitializer {
	public static final String MOD_ID = "world_fixer";
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	/**
	 * Starts as the defaults so config() returns a usable value before onInitialize(); volatile so
	 * server threads see the loaded replacement.
	 */
	private static volatile WorldFixerConfig config = WorldFixerConfig.defaults();

	@Override
	public void onInitialize() {
		config = WorldFixerConfig.load(FabricLoader.getInstance().getConfigDir().resolve("world_fixer.properties"));
		BrokenBlockWarningFilter.install(config);
		LOGGER.info(
			"World Fixer loaded: suppressBrokenBlockWarnings={}, idleWorldThrottling={}, scanIntervalTicks={}, maintenanceIntervalTicks={}",
			config.suppressBrokenBlockWarnings(),
			config.idleWorldThrottling(),
			config.scanIntervalTicks(),
			config.maintenanceIntervalTicks()
		);
	}

	public static WorldFixerConfig config() {
		return config;
	}
}
