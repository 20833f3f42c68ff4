package ro.m.ghidurban;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
