/*
 * Describes one titled side-menu group with an optional icon resource and an ordered list of child
 * items.
 */
package app.sidemenu;

import java.util.Vector;

public class SideGroup
{
    public  String          title;
    public  Integer         iconRes;
    public  Vector<SideItem>    children;

    public SideGroup(String title_, Integer res)
    {
        iconRes  = null;
        children = new Vector<SideItem>();
        title = title_;
        iconRes = res;
    }

    public int getChildCount()
    {
        return children.size();
    }
}
