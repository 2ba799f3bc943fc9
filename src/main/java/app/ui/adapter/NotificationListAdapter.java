/*
 * Shows notices as an expandable list: each NoticeInfo in groups is a group with exactly one
 * child, which holds the notice content and a call button. The child returns the same NoticeInfo
 * as its group, so both views of a position read one object. Expanding a group shows the expanded
 * arrow and writes the notice to NOTI_ALARM_MST through SearchHistoryDb, marking IS_READ_YN as
 * "Y". It then calls notifyDataSetChanged.
 */
package app.ui.adapter;

import app.common.PhoneCallUtil;
import app.history.SearchHistoryDb;
import app.train.model.NoticeInfo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;

public class NotificationListAdapter extends BaseExpandableListAdapter {

	public final String logTag = this.getClass().getSimpleName();
	
	/**
	 * The caller's list is used as-is. Every element must be a NoticeInfo or the casts in getGroup
	 * and getChild fail.
	 */
	public ArrayList groups = null;
	public LayoutInflater inflater = null;
	public Context context;
	public SearchHistoryDb dbHelper;
	
	// 생성자
	public NotificationListAdapter(Context context, ArrayList groups) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
		this.dbHelper = new SearchHistoryDb(context);
	}

	/**
	 * Ids are list positions (getGroupId, getChildId), so they stay stable only while the order of
	 * groups does not change.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// 그룹 Togle Post처리
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) { 
		if (view == null)
			view = inflater.inflate(LayoutRes.notice_group_item, parent, false);

		final NoticeInfo group = (NoticeInfo) getGroup(groupPosition);

		ImageView unreadIcon = (ImageView) view.findViewById(IdRes.unread_icon);
		// readYn must not be null. "Y" hides the unread dot with INVISIBLE, which keeps its space;
		// any other value shows it.
		if (group.readYn.equals("Y")) {
			unreadIcon.setVisibility(View.INVISIBLE);
		} else {
			unreadIcon.setVisibility(View.VISIBLE);
		}

		TextView parentTitleText = (TextView) view.findViewById(IdRes.notice_title);
		parentTitleText.setText(group.title);

		TextView parentDateText = (TextView) view.findViewById(IdRes.notice_date);
		parentDateText.setText(group.date);

		ImageView expandIcon = (ImageView) view.findViewById(IdRes.expand_icon);
		// The database writes run during drawing, so they repeat each time an expanded group is
		// drawn. insertRow gets the full notice plus a where-map on IDX2. updateRows then sets
		// IS_READ_YN to "Y" on rows with the same IDX2.
		if (isExpanded) {
			expandIcon.setImageResource(DrawableIds.arrow_expanded);

			Hashtable mstColumns = new Hashtable();
			mstColumns.put("IDX2", group.idx);
			mstColumns.put("TITLE", group.title);
			mstColumns.put("CONTENT", group.content);
			mstColumns.put("DATE", group.date);
			mstColumns.put("IS_READ_YN", "Y");
			mstColumns.put("CATEGORY", group.category);
			Hashtable mstWhereColumns = new Hashtable();
			mstWhereColumns.put("IDX2", group.idx);
			this.dbHelper.insertRow("NOTI_ALARM_MST", mstColumns, mstWhereColumns);

			Hashtable updateColumns = new Hashtable();
			updateColumns.put("IS_READ_YN", "Y");
			Hashtable whereColumns = new Hashtable();
			whereColumns.put("IDX2", group.idx);
			this.dbHelper.updateRows("NOTI_ALARM_MST", updateColumns,
					whereColumns);

			notifyDataSetChanged();
		} else {
			expandIcon.setImageResource(DrawableIds.arrow_collapsed);
		}

		return view;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * childPosition is ignored because each group has exactly one child, the notice itself.
	 */
	@Override
	public NoticeInfo getChild(int groupPosition, int childPosition) {
		// child값을 그룹에서 가져옴.
		return (NoticeInfo) groups.get(groupPosition);
	}

	// 자식 토글 상세정보 처리
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View view, ViewGroup parent) { // 자식 view

		// A recycled view is reused and a new one is inflated only when none is passed.
		if (view == null) 
			view = inflater.inflate(LayoutRes.notice_child_item, null);

		// 자식값 가져오기
		final NoticeInfo info = ((NoticeInfo) getChild(groupPosition,
				childPosition));

		TextView childContentText = (TextView) view.findViewById(IdRes.notice_content);
		childContentText.setText(info.content);

		/**
		 * 전화걸기 이벤트.
		 */
		final Button phoneCallButton = (Button) view.findViewById(IdRes.call_button);
		// The listener captures this bind's NoticeInfo, so a recycled view gets a fresh listener
		// holding the phone number of its new notice.
		phoneCallButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PhoneCallUtil.showCallDialog(getContextOf(NotificationListAdapter.this), info.phone);
			}
		});
		return view;
	}

	/**
	 * Static accessor that the anonymous click listener uses to reach the adapter's context.
	 */
	public static Context getContextOf(NotificationListAdapter notificationListAdapter) {
		return notificationListAdapter.context;
	}

	/**
	 * Always one child per group: the detail row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// 자식 카운트
		return 1;
	}

	@Override
	public NoticeInfo getGroup(int groupPosition) {
		return (NoticeInfo) groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

}
