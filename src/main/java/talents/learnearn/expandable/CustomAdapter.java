/*
 * Feeds an ExpandableListView from a list of GroupInfo objects: each group becomes a header row
 * and each of its ChildInfo entries a row beneath it, both showing only the name. Counts and items
 * are read from the list and each group's child list on every call, so changes to those lists show
 * once the view refreshes. Row views are inflated only when the list offers no recycled view;
 * otherwise the recycled one is rebound.
 */
package talents.learnearn.expandable;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import talents.learnearn.R;

/**
 * Expandable list of groups, each row showing the group's name, with the children's names below.
 */
public class CustomAdapter extends BaseExpandableListAdapter {

    private Context context;
    /**
     * The constructor keeps this reference rather than a copy, so changes the caller makes to the
     * list reach the adapter.
     */
    private ArrayList<GroupInfo> groupList;

    public CustomAdapter(Context context, ArrayList<GroupInfo> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getChildList().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false: an id belongs to
        // whatever item sits at that position.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups; for example, the first child of every group has id 0.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupInfo headerInfo = (GroupInfo) getGroup(groupPosition);
        if (convertView == null) {
            // Inflating with the parent but attachToRoot false applies the layout's parameters
            // without adding the view, which the list does itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_items, parent, false);
        }
        TextView heading = (TextView) convertView.findViewById(R.id.heading);
        heading.setText(headerInfo.getName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildInfo detailInfo = (ChildInfo) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_items, parent, false);
        }
        TextView childItem = (TextView) convertView.findViewById(R.id.childItem);
        childItem.setText(detailInfo.getName());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
