/*
 * Holds one side-menu entry: a name used for lookup, a displayed label and an icon.
 */
package app.sidemenu;

import android.graphics.drawable.Drawable;

public class SideItem
{
    public String  name  = "";
    public String  label = "";
    public Drawable image;

    public SideItem(String name_,String label_,Drawable image_)
    {
        name  = name_;
        label = label_;
        image = image_;
    }
}
