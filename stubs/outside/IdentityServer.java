/*
 * Stand-in for the identity server (not available here). It answers identity requests from JSON
 * files on this machine: <dir>/<identity id>.json, e.g. {"name": "Bob"}. The folder is the system
 * property "parole.identityServer.dir" (default: parole-identity-server under java.io.tmpdir).
 */
package outside;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class IdentityServer {
	public static File getDirectory() {
		return new File(System.getProperty("parole.identityServer.dir",
				new File(System.getProperty("java.io.tmpdir"), "parole-identity-server").getPath()));
	}

	/** The identity the server holds under this id, or null. */
	public static JSONObject lookup(String id) {
		File f = new File(getDirectory(), id + ".json");
		if (!f.isFile()) return null;
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (IOException | JSONException e) {
			return null;
		}
	}
}
