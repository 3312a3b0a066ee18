// Stand-in for the game's server: one tick ticks every world.
package net.minecraft.server;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.class_3218;

public class MinecraftServer {
	private final List<class_3218> worlds;

	public MinecraftServer(List<class_3218> worlds) {
		this.worlds = worlds;
	}

	public Iterable<class_3218> method_3738() {
		return worlds;
	}

	/**
	 * The game's tick also saves and times around this call.
	 */
	public void method_3748(BooleanSupplier shouldKeepTicking) {
		method_3813(shouldKeepTicking);
	}

	public void method_3813(BooleanSupplier shouldKeepTicking) {
		for (class_3218 world : worlds) {
			world.method_18765(shouldKeepTicking);
		}
	}
}
