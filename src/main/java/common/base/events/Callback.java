package common.base.events;

/** Something to run when an event happens. */
public abstract class Callback {
	public abstract void run();
}
