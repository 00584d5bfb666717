/*
 * Holds a group's name and its children for CustomAdapter; the child list starts empty rather than
 * null, so a group with no children reports a count of 0.
 */
package talents.learnearn.expandable;

import java.util.ArrayList;

/**
 * A group row of the expandable list and its children.
 */
public class GroupInfo {
    private String name;
    private ArrayList<ChildInfo> childList = new ArrayList<ChildInfo>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<ChildInfo> getChildList() {
        return childList;
    }

    public void setChildList(ArrayList<ChildInfo> childList) {
        this.childList = childList;
    }
}
