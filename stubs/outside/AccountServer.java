/*
 * Stand-in for the account server: it keeps each token's parole file as TOKEN.parole and its
 * password (when it has one) as TOKEN.password in the folder named by the system property
 * parole.accountServer.dir on this machine (default: parole-account-server under java.io.tmpdir);
 * fetching copies the file to the caller.
 */
package outside;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AccountServer {
	private static File of(String token, String ext) {
		String dir = System.getProperty("parole.accountServer.dir",
				new File(System.getProperty("java.io.tmpdir"), "parole-account-server").getPath());
		return token.matches("[A-Za-z0-9_-]+") ? new File(dir, token + ext) : null;
	}

	/** Copies the token's file into the directory; null when the server holds none. */
	public static File fetch(String token, File targetDir) throws IOException {
		File source = of(token, ".parole");
		if (source == null || !source.isFile()) {
			return null;
		}
		File target = new File(targetDir, source.getName());
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return target;
	}

	/** The password of the token's file, or null. */
	public static String passwordOf(String token) throws IOException {
		File f = of(token, ".password");
		return f == null || !f.isFile() ? null : new String(Files.readAllBytes(f.toPath()), "UTF-8").trim();
	}
}
