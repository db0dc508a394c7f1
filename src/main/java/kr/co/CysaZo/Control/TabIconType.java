/*
 * Icon styles that TabControl.setIconType maps to sets of drawables.
 */
package kr.co.CysaZo.Control;

public enum TabIconType
{
    DEFAULT,
    LINE,
    THEME_3;

    public static TabIconType[] getAll()
    {
        return new TabIconType[]{ DEFAULT, LINE, THEME_3 };
    }
}
