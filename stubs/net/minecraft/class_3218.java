// Stand-in for the game's ServerWorld: a tick only counts itself.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class class_3218 extends class_1937 {
	private final List<class_3222> players = new ArrayList<>();
	private int ticks;

	public class_3218(class_5321<class_1937> key) {
		super(key);
	}

	public List<class_3222> method_18456() {
		return players;
	}

	public void method_18765(BooleanSupplier shouldKeepTicking) {
		ticks++;
	}

	/**
	 * The game's ServerWorld has no such tick counter getter.
	 */
	public int ticks() {
		return ticks;
	}
}
