/*
 * Lets IdleWorldScheduler see each server tick and decide, per world, whether that world runs its
 * tick at all. The redirect replaces each call to a world's method_18765 inside method_3813, so a
 * world the scheduler skips does no work for that server tick.
 */
package com.belsafen.worldfixer.mixin;

import java.util.function.BooleanSupplier;

import com.belsafen.worldfixer.IdleWorldScheduler;

import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
	// Scans run after the worlds of this tick have ticked.
	@Inject(method = "method_3748", at = @At("TAIL"))
	private void worldFixer$onServerTick(BooleanSupplier shouldKeepTicking, CallbackInfo info) {
		IdleWorldScheduler.onServerTick((MinecraftServer) (Object) this);
	}

	@Redirect(method = "method_3813", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_3218;method_18765(Ljava/util/function/BooleanSupplier;)V"))
	private void worldFixer$tickWorld(class_3218 world, BooleanSupplier shouldKeepTicking) {
		// A skipped world tick is dropped, not queued for later.
		if (!IdleWorldScheduler.shouldSkipTick(world)) {
			world.method_18765(shouldKeepTicking);
		}
	}
}
