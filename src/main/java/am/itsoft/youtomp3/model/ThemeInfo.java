/*
 * Pairs a theme drawable resource with a checked flag that starts false.
 */
package am.itsoft.youtomp3.model;

public class ThemeInfo {

    public int themeDrawable;
    public boolean themeChecked = false;
}
