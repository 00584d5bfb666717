/*
 * Adapts a two-level menu for an ExpandableListView. The headers come from a list, and each
 * header's children come from a map keyed by the header object itself. The list view asks for
 * counts, then for group and child views. Each view is inflated once and refilled on reuse with
 * the item's label and icon. Headers with no children hide their expand arrow.
 */
package talents.learnearn.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import talents.learnearn.R;

/**
 * ExpandedMenuModel does not override equals or hashCode, so map lookups match by identity. The
 * header list must contain the exact instances used as map keys, otherwise a header finds no
 * children.
 */
public class ExpandableListAdapter    extends BaseExpandableListAdapter {

    private Context mContext;
    private List<ExpandedMenuModel> mListDataHeader; // header items

    ExpandableListView expandList;
    // child items keyed by their header item
    private HashMap<ExpandedMenuModel, List<ExpandedMenuModel>> mListDataChild;

    public ExpandableListAdapter(Context context, List<ExpandedMenuModel> listDataHeader,
                                 HashMap<ExpandedMenuModel, List<ExpandedMenuModel>> listChildData, ExpandableListView expandList) {
        this.mContext = context;
        this.mListDataHeader = listDataHeader;
        this.mListDataChild = listChildData;
        this.expandList = expandList;


    }

    @Override
    public int getGroupCount() {
        mListDataHeader.size();

        return  mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A header with no map entry makes get return null, and the size call then throws. The
        // catch turns that, and any out-of-range position, into 0 children.
        try {
            return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                    .size();
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public ExpandedMenuModel getChild(int groupPosition, int childPosititon) {
        // This method has no guard, unlike getChildrenCount. It relies on the list only requesting
        // children below the count reported for that group.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is acceptable because hasStableIds returns false. Child
        // ids repeat across groups, for example the first child of every group is 0.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {



        ExpandedMenuModel headerItem = (ExpandedMenuModel) getGroup(groupPosition);
        // Views are inflated only when no recycled view is supplied. A reused view still shows the
        // previous item, so every field below is set on each call.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.listheader, null);
        }
        TextView mHeaderText = (TextView) convertView
                .findViewById(R.id.submenu);
        ImageView headerIcon = (ImageView) convertView
                .findViewById(R.id.iconimage);
        mHeaderText.setText(headerItem.getIconName());
        headerIcon.setImageDrawable(headerItem.getIconImg());

        ImageView videosIndicatorIv = (ImageView) convertView.findViewById(R.id.videos_group_indicator);
        // Because views are recycled, both branches must set the arrow image and both must set
        // visibility. Otherwise an old state would carry over.
        if (isExpanded) {
            // group is expanded

            videosIndicatorIv.setImageResource(R.drawable.ic_arrow_up);
        } else {
            // group in not expanded
            videosIndicatorIv.setImageResource(R.drawable.ic_arrow_down);
        }

        // Uses the guarded child count, so a header without a map entry also gets its arrow
        // hidden.
        if (getChildrenCount(groupPosition) == 0) {
            videosIndicatorIv.setVisibility(View.GONE);
        } else {
            videosIndicatorIv.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ExpandedMenuModel childItem = getChild(groupPosition, childPosition);
        // Child rows use a separate layout from headers, but the ids submenu and iconimage are
        // looked up in both.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_submenu, null);
        }

        TextView txtListChild = (TextView) convertView
                .findViewById(R.id.submenu);
        ImageView headerIcon = (ImageView) convertView
                .findViewById(R.id.iconimage);
        headerIcon.setImageDrawable(childItem.getIconImg());
        txtListChild.setText(childItem.getIconName());


        return convertView;
    }



    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes every child row clickable, so the list can deliver child click
        // events.
        return true;
    }
}
