/*
 * Stand-in for the sync server (not available here). It keeps its data in a folder on this
 * machine, set by the system property parole.syncServer.dir (default: parole-sync in the temp
 * folder): per session the knoten tree last sent, with its time and sender; answers to sync
 * messages as files under answers/.
 */
package outside;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SyncServer {
	private static File dir() throws IOException {
		File dir = new File(System.getProperty("parole.syncServer.dir",
				new File(System.getProperty("java.io.tmpdir"), "parole-sync").getPath()));
		new File(dir, "answers").mkdirs();
		if (!dir.isDirectory()) throw new IOException("No sync server folder " + dir);
		return dir;
	}

	/** What the server holds for the session ({"root", "time", "replik"}), or null. */
	public static synchronized JSONObject fetch(String sessionId) throws IOException {
		File f = new File(dir(), sessionId + ".json");
		if (!f.exists()) return null;
		try {
			return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	/** Takes a replik's knoten tree unless the server holds a newer one; true when taken. */
	public static synchronized boolean send(String sessionId, String replikId, JSONObject root, long time) throws IOException {
		JSONObject held = fetch(sessionId);
		if (held != null && held.optLong("time") > time) return false;
		try {
			String text = new JSONObject().put("root", root).put("time", time).put("replik", replikId).toString();
			Files.write(new File(dir(), sessionId + ".json").toPath(), text.getBytes(StandardCharsets.UTF_8));
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return true;
	}

	/** Keeps an answer for the device that showed the sync message with this token. */
	public static synchronized void answer(String token, byte[] payload) throws IOException {
		Files.write(new File(new File(dir(), "answers"), token).toPath(), payload);
	}
}
