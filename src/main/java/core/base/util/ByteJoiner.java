package core.base.util;

import java.nio.ByteBuffer;

/** Joins byte blocks into one, each preceded by its length (4 bytes, big-endian), so they can be split again. */
public final class ByteJoiner {
	public static byte[] join(byte[][] parts) {
		int n = 0;
		for (byte[] p : parts) n += 4 + p.length;
		ByteBuffer b = ByteBuffer.allocate(n);
		for (byte[] p : parts) b.putInt(p.length).put(p);
		return b.array();
	}
}
