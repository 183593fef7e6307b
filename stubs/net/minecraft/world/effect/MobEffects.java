// Stand-in for the game's MobEffects: the effects the mod reads.
package net.minecraft.world.effect;

public enum MobEffects {
	RESISTANCE
}
