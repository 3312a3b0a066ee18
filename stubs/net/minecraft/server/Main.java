// Stand-in for the game's dedicated server start. Arguments: the number of server ticks, then each
// world as "id=players". Each line of standard input, "LEVEL logger message", is logged first.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.belsafen.worldfixer.BrokenBlockWarningFilter;

import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;

public final class Main {
	public static void main(String[] args) throws IOException {
		List<class_3218> worlds = new ArrayList<>();
		for (int i = 1; i < args.length; i++) {
			String[] world = args[i].split("=");
			String[] id = world[0].split(":", 2);
			class_3218 serverWorld = new class_3218(new class_5321<>(new class_2960(id[0], id[1])));
			for (int player = Integer.parseInt(world[1]); player > 0; player--) {
				serverWorld.method_18456().add(new class_3222());
			}
			worlds.add(serverWorld);
		}

		BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = input.readLine(); line != null; line = input.readLine()) {
			String[] event = line.split(" ", 3);
			if (event.length == 3) {
				LogManager.getLogger(event[1]).log(Level.valueOf(event[0]), event[2]);
			}
		}

		MinecraftServer server = new MinecraftServer(worlds);
		// Runs a fixed count of ticks, unlike the game's server, which keeps ticking until it is
		// stopped.
		for (int tick = Integer.parseInt(args[0]); tick > 0; tick--) {
			server.method_3748(() -> true);
		}
		for (class_3218 world : worlds) {
			System.out.println(world.method_27983().method_29177() + " ticked " + world.ticks() + " times");
		}
		System.out.println("Suppressed broken block warnings: " + BrokenBlockWarningFilter.suppressedWarnings());
	}
}
