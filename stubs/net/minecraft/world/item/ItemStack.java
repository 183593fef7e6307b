// Stand-in for the game's ItemStack: one item, and for a crossbow whether it is charged.
package net.minecraft.world.item;

public class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(new Item());

	private final Item item;
	boolean charged;

	public ItemStack(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	public void setCharged(boolean charged) {
		this.charged = charged;
	}
}
