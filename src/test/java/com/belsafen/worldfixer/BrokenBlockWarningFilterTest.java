/*
 * Tests the log filter that drops broken-block warnings and unknown-block load errors while
 * letting other messages through. A log call counts as dropped only when it raises
 * BrokenBlockWarningFilter.suppressedWarnings by exactly one, and every case runs against the
 * filter installed with the defaults.
 */
package com.belsafen.worldfixer;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BrokenBlockWarningFilterTest {
	/**
	 * The logger name matters: the same warning text sent through OTHER is kept.
	 */
	private static final Logger GAME = LogManager.getLogger("net.minecraft.class_2818");
	private static final Logger OTHER = LogManager.getLogger("com.example.OtherMod");

	// The filter installs once per JVM, so every case runs against the one installed here.
	@BeforeAll
	static void install() {
		// As in the game's logging configuration, warnings reach the root logger.
		Configurator.setRootLevel(Level.INFO);
		// With suppression off, install must leave the root logger without a filter; the later
		// install with the defaults is the one the cases use.
		BrokenBlockWarningFilter.install(new WorldFixerConfig(false, true, 600, 600, 200));
		assertNull(((LoggerContext) LogManager.getContext(false)).getConfiguration().getRootLogger().getFilter());
		BrokenBlockWarningFilter.install(WorldFixerConfig.defaults());
	}

	/**
	 * A call that drops nothing and one that bumps the count twice both read as false, so any
	 * other logging in between would skew a case.
	 */
	private static boolean dropped(Runnable log) {
		long before = BrokenBlockWarningFilter.suppressedWarnings();
		log.run();
		return BrokenBlockWarningFilter.suppressedWarnings() == before + 1;
	}

	@Test
	void dropsBrokenBlockWarningsOfGameLoggersAndUnknownBlockErrors() {
		String warning = "Block entity minecraft:chest at 1 64 2 is invalid for ticking";
		assertTrue(dropped(() -> GAME.warn(warning)));
		assertFalse(dropped(() -> OTHER.warn(warning)));
		// Game warnings that are not broken-block warnings pass, including a failed block entity
		// load.
		assertFalse(dropped(() -> GAME.warn("Can't keep up! Is the server overloaded?")));
		assertFalse(dropped(() -> GAME.warn("Failed to load block entity at 1 64 2")));
		// The translated wording arrives as an argument.
		assertTrue(dropped(() -> GAME.warn("{}", "无法加载方块 minecraft:chest")));

		// These errors are dropped from any logger, OTHER included, but only when the unknown key
		// is in the block registry; a biome key is kept.
		String error = "Recoverable errors when loading section [{}, {}, {}]: {}";
		assertTrue(dropped(() -> OTHER.error(error, 0, 4, 0, "Unknown registry key in ResourceKey[minecraft:root / minecraft:block]: foo:bar")));
		assertFalse(dropped(() -> OTHER.error(error, 0, 4, 0, "Unknown registry key in ResourceKey[minecraft:root / minecraft:worldgen/biome]: foo:bar")));
	}
}
