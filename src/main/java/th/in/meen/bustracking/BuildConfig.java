package th.in.meen.bustracking;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
