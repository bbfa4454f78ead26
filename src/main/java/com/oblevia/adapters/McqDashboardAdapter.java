/*
 * Feeds an ExpandableListView from a list of dashboard models. Each model is a group, and the same
 * model backs that group's single child row, so the group and child at one position read the same
 * object. Rows are inflated once, reused through convertView and rebound on every call. The list
 * is kept by reference, so changes to it appear after the list view is told to refresh.
 */
package com.oblevia.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.oblevia.R;
import com.oblevia.models.McqDashboardModel;

import java.util.ArrayList;

/**
 * Practice dashboard list: a group per category (name, total, lock mark) with one child row of
 * its attempted, correct and incorrect counts.
 */
public class McqDashboardAdapter extends BaseExpandableListAdapter {
    private final Activity mActivity;
    private final ArrayList<McqDashboardModel> mcqDashboard;

    public McqDashboardAdapter(Activity activity, ArrayList<McqDashboardModel> mcqDashboard,
                               ExpandableListView expandableListView, Toolbar toolbar) {
        this.mActivity = activity;
        this.mcqDashboard = mcqDashboard;
    }

    @Override
    public int getGroupCount() {
        return mcqDashboard.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every category has exactly one child: the row of its attempted, correct and incorrect
        // counts.
        return 1;
    }

    @Override
    public McqDashboardModel getGroup(int groupPosition) {
        return mcqDashboard.get(groupPosition);
    }

    @Override
    public McqDashboardModel getChild(int groupPosition, int childPosition) {
        // childPosition is ignored because the only child, at position 0, shows the group's own
        // model.
        return mcqDashboard.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The category id, widened to long, is the group id; because ids are declared stable,
        // categories must have distinct ids.
        return mcqDashboard.get(groupPosition).getCategoryId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // ExpandableListView combines this child id with the group id, so 0 stays unique for each
        // group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_mcq_group, parent, false);
        McqDashboardModel model = getGroup(groupPosition);
        ((TextView) convertView.findViewById(R.id.txtCategoryName)).setText(model.getCategoryName());
        ((TextView) convertView.findViewById(R.id.txtTotal)).setText(String.valueOf(model.getTotalQuestion()));
        // The lock mark shows only when isLock is exactly 1; any other value, such as 0 or 2,
        // hides it with GONE, which also frees its space.
        convertView.findViewById(R.id.txtLock).setVisibility(model.isLock == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.row_mcq_child, parent, false);
        // The counts go through format strings; for example, attempted_count is given the
        // attempted number of this category.
        McqDashboardModel model = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.txtAttempted)).setText(
                mActivity.getString(R.string.attempted_count, model.getAttempted()));
        ((TextView) convertView.findViewById(R.id.txtCorrect)).setText(
                mActivity.getString(R.string.correct_count, model.getCorrect()));
        ((TextView) convertView.findViewById(R.id.txtIncorrect)).setText(
                mActivity.getString(R.string.incorrect_count, model.getIncorrect()));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
