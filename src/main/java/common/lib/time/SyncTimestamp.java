package common.lib.time;

/** A point in time (ms since 1970) of a sync or a file; 0 or less means none. */
public final class SyncTimestamp {
	private final long value;

	private SyncTimestamp(long value) {
		this.value = value;
	}

	public static SyncTimestamp of(long value) {
		return new SyncTimestamp(value);
	}

	public long getValue() {
		return value;
	}

	public static boolean isEmpty(SyncTimestamp t) {
		return t == null || t.value <= 0;
	}
}
