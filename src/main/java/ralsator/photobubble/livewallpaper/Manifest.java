/*
 * Holds a package-qualified permission name as a compile-time string constant.
 */
package ralsator.photobubble.livewallpaper;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String C2D_MESSAGE = "ralsator.photobubble.livewallpaper.permission.C2D_MESSAGE";
    }
}
