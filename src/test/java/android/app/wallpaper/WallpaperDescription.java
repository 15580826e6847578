package android.app.wallpaper;

/**
 * Host part: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in its
 * method signatures, and the SDK 35 android-all jar has no such class, so WallpaperManager failed
 * to initialise (NoClassDefFoundError). Its methods that take it never run on SDK 35.
 */
public final class WallpaperDescription {
}
