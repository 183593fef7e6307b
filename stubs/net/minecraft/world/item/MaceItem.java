// Stand-in for the game's MaceItem.
package net.minecraft.world.item;

public class MaceItem extends Item {
}
