// Stand-in for Fabric API's Event: listeners in registration order, and one invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
	private final List<T> listeners = new ArrayList<>();
	private final T invoker;

	/**
	 * The factory gets the live listener list and returns the invoker that calls each of them.
	 */
	public Event(Function<List<T>, T> invokerFactory) {
		this.invoker = invokerFactory.apply(listeners);
	}

	public void register(T listener) {
		listeners.add(listener);
	}

	public T invoker() {
		return invoker;
	}

	/**
	 * For the host: drops every listener, as a fresh game start has none.
	 */
	public void clear() {
		// Fabric API's Event offers no way to remove listeners.
		listeners.clear();
	}
}
