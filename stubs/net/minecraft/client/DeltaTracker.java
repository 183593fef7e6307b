// Stand-in for the game's DeltaTracker: handed to HUD elements; holds nothing here.
package net.minecraft.client;

public class DeltaTracker {
}
