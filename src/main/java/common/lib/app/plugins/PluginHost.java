package common.lib.app.plugins;

/** The program that hosts plugins (ParoleApp). */
public interface PluginHost {
	String getPackageName();
}
