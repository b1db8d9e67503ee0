package txl.Rummy;

public final class BuildConfig {
  public final static boolean DEBUG = false;
}
