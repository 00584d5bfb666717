package talents.learnearn.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import talents.learnearn.Modules.QuestionBankInfo;
import talents.learnearn.R;
import talents.learnearn.expandable.ChildInfo;
import talents.learnearn.expandable.CustomAdapter;
import talents.learnearn.expandable.GroupInfo;

/**
 * Lists each question from the "result" extra as an expandable group.
 */
public class ResultActivity extends AppCompatActivity {

    private CustomAdapter listAdapter;
    private ExpandableListView simpleExpandableListView;
    private LinkedHashMap<String, GroupInfo> subjects = new LinkedHashMap<String, GroupInfo>();
    private ArrayList<GroupInfo> groupList = new ArrayList<GroupInfo>();
    ArrayList<QuestionBankInfo> questionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        setTitle("Results");
        simpleExpandableListView = (ExpandableListView) findViewById(R.id.simpleExpandableListView);
        // Null when the extra is missing; buildResultGroups then returns before any adapter is set.
        questionList=getIntent().getParcelableArrayListExtra("result");
        buildResultGroups();
    }
    // set up the adapter and the click listeners of the list
    private void ShowList(){

        // create the adapter with the groups
        listAdapter = new CustomAdapter(ResultActivity.this,groupList);
        simpleExpandableListView.setAdapter(listAdapter);
        // setOnChildClickListener listener for child row click
        simpleExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // get the group header
                GroupInfo headerInfo = groupList.get(groupPosition);
                // get the child info
                ChildInfo detailInfo =  headerInfo.getChildList().get(childPosition);
                // display it or do something with it
                Toast.makeText(getBaseContext(), " Clicked on :: " + headerInfo.getName()
                        + "/" + detailInfo.getName(), Toast.LENGTH_LONG).show();
                // Returning false leaves the default child handling in place.
                return false;
            }
        });
        // setOnGroupClickListener listener for group heading click
        simpleExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // get the group header
                GroupInfo headerInfo = groupList.get(groupPosition);
                //display it or do something with it
                Toast.makeText(getBaseContext(), " Header is :: " + headerInfo.getName(),
                        Toast.LENGTH_LONG).show();
                // Returning false lets the list still expand or collapse the group after the
                // toast.
                return false;
            }
        });
    }

    /**
     * Needs listAdapter, which is set only once ShowList has run.
     */
    private void expandAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.expandGroup(i);
        }
    }

    private void collapseAll() {
        int count = listAdapter.getGroupCount();
        for (int i = 0; i < count; i++) {
            simpleExpandableListView.collapseGroup(i);
        }
    }
    public void buildResultGroups()
    {
        if (questionList == null)
            return;
        if (questionList.size() == 0)
            return;
        for(int i=0;i<questionList.size();i++)
        {
                // Groups are keyed by question text, so a repeated question becomes one group with
                // two "dummy" children. Order follows first appearance.
                addChild(questionList.get(i).getQuestion(), "dummy");
        }

        ShowList();
    }
    // add a child to the group, creating the group if needed
    private int addChild(String groupName, String childName){

        int groupPosition = 0;

        // check the hash map if the group already exists
        GroupInfo headerInfo = subjects.get(groupName);
        // add the group if doesn't exists
        if(headerInfo == null){
            headerInfo = new GroupInfo();
            headerInfo.setName(groupName);
            subjects.put(groupName, headerInfo);
            // groupList must mirror subjects in insertion order, since the adapter and click
            // listeners index groups by position in groupList.
            groupList.add(headerInfo);
        }
        // get the children for the group
        ArrayList<ChildInfo> childList = headerInfo.getChildList();
        // size of the children list
        int listSize = childList.size();
        // add to the counter
        listSize++;
        // create a new child and add that to the group
        ChildInfo detailInfo = new ChildInfo();
        detailInfo.setName(childName);
        childList.add(detailInfo);
        headerInfo.setChildList(childList);
        // find the group position inside the list
        groupPosition = groupList.indexOf(headerInfo);
        return groupPosition;
    }
    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch(keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Finishes on key down, and the key still reaches super afterwards.
                finish();
        }

        return super.onKeyDown(keycode, e);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case android.R.id.home:
                this.onBackPressed();
                // Returning true consumes the home item.
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
