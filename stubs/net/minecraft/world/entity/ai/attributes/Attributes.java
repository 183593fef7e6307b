// Stand-in for the game's Attributes: the attributes the mod reads.
package net.minecraft.world.entity.ai.attributes;

public enum Attributes {
	ENTITY_INTERACTION_RANGE, ATTACK_DAMAGE, ARMOR, ARMOR_TOUGHNESS
}
