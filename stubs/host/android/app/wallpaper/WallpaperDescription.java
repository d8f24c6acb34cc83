// Host stand-in for the tests: an API 36 class that Robolectric 4.18.1's WallpaperManager shadow
// names, absent from the SDK 35 jar. Without it WallpaperManager fails with NoClassDefFoundError.
package android.app.wallpaper;

public class WallpaperDescription {
}
