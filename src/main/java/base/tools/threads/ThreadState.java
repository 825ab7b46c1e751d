package base.tools.threads;

/** Whether the work on the current thread was cancelled (its thread interrupted). */
public class ThreadState {
	public static boolean isCancelled() {
		return Thread.currentThread().isInterrupted();
	}
}
