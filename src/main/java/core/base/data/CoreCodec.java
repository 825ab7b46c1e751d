/*
 * Turns an id into its UTF-8 bytes; a null id throws.
 */
package core.base.data;

import java.nio.charset.StandardCharsets;

/** Encodes ids for messages. */
public final class CoreCodec {
	public static byte[] toBytes(String id) {
		return id.getBytes(StandardCharsets.UTF_8);
	}
}
