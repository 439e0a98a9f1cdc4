package ao.unitel.android.musica;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
