// Stand-in for the game's LivingEntity: health, held and used items, attributes and effects.
package net.minecraft.world.entity;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import java.util.EnumMap;
import java.util.Map;

public class LivingEntity extends Entity {
	private final Map<Attributes, AttributeInstance> attributes = new EnumMap<>(Attributes.class);
	private final Map<MobEffects, MobEffectInstance> effects = new EnumMap<>(MobEffects.class);
	private float health = 20.0f;
	private ItemStack mainHandItem = ItemStack.EMPTY;
	private ItemStack useItem = ItemStack.EMPTY;
	private int useItemRemainingTicks;

	public LivingEntity(EntityType<?> type, Level level) {
		super(type, level);
	}

	public float getHealth() {
		return health;
	}

	public void setHealth(float health) {
		this.health = health;
	}

	public ItemStack getMainHandItem() {
		return mainHandItem;
	}

	public void setMainHandItem(ItemStack stack) {
		this.mainHandItem = stack;
	}

	public ItemStack getOffhandItem() {
		// Always empty here; the game returns the stack held in the off hand.
		return ItemStack.EMPTY;
	}

	/**
	 * Starts using the main hand item, with the given ticks of use left.
	 */
	public void startUsingItem(int remainingTicks) {
		// Takes ticks left instead of a hand here; the game takes the hand and counts down from
		// the item's use duration.
		useItem = mainHandItem;
		useItemRemainingTicks = remainingTicks;
	}

	public boolean isUsingItem() {
		return useItem != ItemStack.EMPTY;
	}

	public ItemStack getUseItem() {
		return useItem;
	}

	public int getUseItemRemainingTicks() {
		return useItemRemainingTicks;
	}

	public AttributeInstance getAttribute(Attributes attribute) {
		return attributes.get(attribute);
	}

	public void setAttribute(Attributes attribute, double value) {
		attributes.put(attribute, new AttributeInstance(value));
	}

	public MobEffectInstance getEffect(MobEffects effect) {
		return effects.get(effect);
	}

	public void addEffect(MobEffectInstance instance) {
		effects.put(instance.getEffect(), instance);
	}
}
