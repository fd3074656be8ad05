package pl.alsaZa.shopcenter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
