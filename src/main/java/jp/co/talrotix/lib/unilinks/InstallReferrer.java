package jp.co.talrotix.lib.unilinks;

/**
 * InstallReferrer Class for the plugin
 */
public class InstallReferrer {
  /**
   * Only writes a debug log line; keeps no state and starts nothing.
   */
  public void initialize() {
    android.util.Log.d("InstallReferrer", "Plugin Initialized");
  }
}
