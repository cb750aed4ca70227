/*
 * Holds the app's cloud-messaging permission name as a constant.
 */
package tv.talrotix.app.PretendLand;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "tv.talrotix.app.PretendLand.permission.C2D_MESSAGE";
  }
}
