// Stand-in for the loader's launcher: boots Mixin with the mixin configs of fabric.mod.json, then calls its
// main entry points and starts the stand-in server, passing the game's and the mod's classes through Mixin.
package net.fabricmc.loader.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher extends ClassLoader {
	// The loader, Mixin, the libraries and the JDK stay with the launcher's class loader.
	private static final String[] SHARED = {
		"java.", "javax.", "jdk.", "sun.", "net.fabricmc.", "org.spongepowered.", "org.objectweb.",
		"org.apache.logging.", "org.slf4j.", "com.google."
	};

	static final Launcher GAME = new Launcher();

	private Launcher() {
		super(Launcher.class.getClassLoader());
	}

	public static void main(String[] args) throws Exception {
		// The game's logging configuration shows INFO and up.
		Configurator.setRootLevel(Level.INFO);
		MixinBootstrap.init();
		JsonObject mod;
		try (Reader reader = new InputStreamReader(LauncherMixinService.resource("fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = new JsonParser().parse(reader).getAsJsonObject();
		}
		for (JsonElement config : mod.getAsJsonArray("mixins")) {
			Mixins.addConfiguration(config.getAsString());
		}
		LauncherMixinService.phases.accept(MixinEnvironment.Phase.DEFAULT);

		for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("main")) {
			((ModInitializer) GAME.loadClass(entrypoint.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		GAME.loadClass("net.minecraft.server.Main").getMethod("main", String[].class).invoke(null, (Object) args);
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		for (String shared : SHARED) {
			if (name.startsWith(shared)) {
				return super.loadClass(name, resolve);
			}
		}

		synchronized (getClassLoadingLock(name)) {
			Class<?> type = findLoadedClass(name);
			if (type == null) {
				byte[] bytes = LauncherMixinService.transformer.transformClassBytes(name, name, LauncherMixinService.classBytes(name));
				type = defineClass(name, bytes, 0, bytes.length);
			}
			return type;
		}
	}
}
