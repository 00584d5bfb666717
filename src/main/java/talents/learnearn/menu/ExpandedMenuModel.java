/*
 * Holds one menu entry's label and icon. The label starts as an empty string and the icon as null
 * until set.
 */
package talents.learnearn.menu;

import android.graphics.drawable.Drawable;

public class ExpandedMenuModel {

    Drawable iconImg;
    String iconName = "";

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public Drawable getIconImg() {
        return iconImg;
    }

    public void setIconImg(Drawable iconImg) {
        this.iconImg = iconImg;
    }
}
