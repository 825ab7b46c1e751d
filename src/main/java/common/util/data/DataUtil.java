package common.util.data;

import com.JalnoVo.Parole.ParoleSession;

public final class DataUtil {
	/** The absolute path of the session's parole file. */
	public static String getFilePath(ParoleSession session) {
		return session.getFile().getAbsolutePath();
	}
}
