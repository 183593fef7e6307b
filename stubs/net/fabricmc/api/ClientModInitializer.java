// Stand-in for Fabric's ClientModInitializer: the client entrypoint that the loader calls.
package net.fabricmc.api;

public interface ClientModInitializer {
	void onInitializeClient();
}
