/*
 * Log4j filter, attached to the root logger, that drops matching block-load log events and counts
 * each drop. install() registers one instance when the config enables suppression. filter() then
 * sees each event and rechecks the current config. It sends ERROR events to the section-load
 * registry test, and WARN events from Minecraft-named loggers to the broken-block phrase tests.
 * Each test looks at the raw message format first and renders the full message only when the
 * format could hide the matching text in its arguments, so most events cost no formatting.
 */
package com.belsafen.worldfixer;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.LongAdder;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.filter.AbstractFilter;
import org.apache.logging.log4j.message.Message;
import org.apache.logging.log4j.spi.LoggerContext;

public final class BrokenBlockWarningFilter extends AbstractFilter {
	/**
	 * Set by the first install() call that has suppression enabled and never reset, so later calls
	 * return at once even if that attempt threw inside the try block.
	 */
	private static final AtomicBoolean INSTALLED = new AtomicBoolean();
	/**
	 * Incremented on every DENY; a LongAdder keeps concurrent logging threads from contending on
	 * one counter.
	 */
	private static final LongAdder SUPPRESSED_WARNINGS = new LongAdder();

	private BrokenBlockWarningFilter() {
		super(Result.NEUTRAL, Result.DENY);
	}

	public static void install(WorldFixerConfig config) {
		// A disabled config returns before INSTALLED is touched, so a later call with suppression
		// enabled can still install.
		if (!config.suppressBrokenBlockWarnings() || !INSTALLED.compareAndSet(false, true)) {
			return;
		}

		try {
			LoggerContext rawContext = LogManager.getContext(false);
			if (!(rawContext instanceof org.apache.logging.log4j.core.LoggerContext context)) {
				WorldFixer.LOGGER.warn("Could not install broken block warning filter: unsupported Log4j context.");
				return;
			}

			Filter filter = new BrokenBlockWarningFilter();
			// Attaching to the root logger config covers events from every logger that reaches it;
			// updateLoggers() pushes the changed configuration to the live loggers so the filter
			// takes effect.
			context.getConfiguration().getRootLogger().addFilter(filter);
			context.updateLoggers();
		} catch (Throwable throwable) {
			WorldFixer.LOGGER.warn("Could not install broken block warning filter.", throwable);
		}
	}

	public static long suppressedWarnings() {
		return SUPPRESSED_WARNINGS.sum();
	}

	@Override
	public Result filter(LogEvent event) {
		// The config is rechecked for each event, so the filter lets everything through whenever
		// the current config has suppression off.
		if (!WorldFixer.config().suppressBrokenBlockWarnings() || event == null) {
			return Result.NEUTRAL;
		}

		Level level = event.getLevel();
		if (level != Level.WARN && level != Level.ERROR) {
			return Result.NEUTRAL;
		}

		Message message = event.getMessage();
		if (message == null) {
			return Result.NEUTRAL;
		}

		String format = message.getFormat();
		// ERROR events are matched whatever their logger name; WARN events continue below only for
		// Minecraft loggers.
		if (level == Level.ERROR) {
			if (matchesRecoverableBlockRegistryLoadError(format)) {
				SUPPRESSED_WARNINGS.increment();
				return Result.DENY;
			}

			// Only render the full message when the format hints at a section load error.
			if (couldBeRecoverableSectionLoad(format)) {
				String rendered = message.getFormattedMessage();
				if (matchesRecoverableBlockRegistryLoadError(rendered)) {
					SUPPRESSED_WARNINGS.increment();
					return Result.DENY;
				}
			}

			return Result.NEUTRAL;
		}

		if (!isMinecraftLogger(event.getLoggerName())) {
			return Result.NEUTRAL;
		}

		// The format is tried first, so a literal message needs no rendering.
		if (matchesBrokenBlockWarning(format) || matchesTranslatedBrokenBlockWarning(format)) {
			SUPPRESSED_WARNINGS.increment();
			return Result.DENY;
		}

		// Placeholders in the format mean the matching text may only appear once arguments are
		// filled in, so the message is rendered once and retested.
		if (couldBeTranslatedWarning(format)) {
			String rendered = message.getFormattedMessage();
			if (matchesTranslatedBrokenBlockWarning(rendered)) {
				SUPPRESSED_WARNINGS.increment();
				return Result.DENY;
			}
		}

		return Result.NEUTRAL;
	}

	private static boolean isMinecraftLogger(String loggerName) {
		if (loggerName == null) {
			return false;
		}

		// These are prefix tests, so any name starting with these characters counts, not only
		// whole package segments.
		return loggerName.equals("Minecraft")
				|| loggerName.startsWith("net.minecraft")
				|| loggerName.startsWith("com.mojang");
	}

	private static boolean matchesBrokenBlockWarning(String message) {
		if (message == null || message.isBlank()) {
			return false;
		}

		String lower = message.toLowerCase(Locale.ROOT);
		// Once "block entity" appears, only the block-entity phrases decide: "Failed to load block
		// entity" contains none of them and returns false, even though it contains "failed to load
		// block".
		if (lower.contains("block entity")) {
			return lower.contains("invalid for ticking")
					|| lower.contains("skipping block entity")
					|| lower.contains("skipping blockentity")
					|| lower.contains("tried to create a block entity")
					|| lower.contains("block entity with invalid data")
					|| lower.contains("missing block entity");
		}

		return lower.contains("failed to load block")
				|| lower.contains("unable to load block")
				|| lower.contains("could not load block")
				|| lower.contains("cannot load block");
	}

	private static boolean matchesTranslatedBrokenBlockWarning(String message) {
		if (message == null || message.isBlank()) {
			return false;
		}

		// Compared without lowercasing; the first substring must appear along with at least one of
		// the other four.
		return message.contains("方块")
				&& (message.contains("无法加载")
				|| message.contains("不能加载")
				|| message.contains("加载失败")
				|| message.contains("无法读取"));
	}

	private static boolean couldBeTranslatedWarning(String format) {
		// A null format counts as possibly hiding text, so such events go on to rendering.
		return format == null || format.contains("{}") || format.contains("%");
	}

	private static boolean couldBeRecoverableSectionLoad(String message) {
		if (message == null || message.isBlank()) {
			return false;
		}

		return message.toLowerCase(Locale.ROOT).contains("recoverable errors when loading section");
	}

	private static boolean matchesRecoverableBlockRegistryLoadError(String message) {
		if (message == null || message.isBlank()) {
			return false;
		}

		String lower = message.toLowerCase(Locale.ROOT);
		// All three substrings must appear, in any case, so a section error naming some other
		// registry stays visible.
		return lower.contains("recoverable errors when loading section")
				&& lower.contains("unknown registry key")
				&& lower.contains("minecraft:block");
	}
}
