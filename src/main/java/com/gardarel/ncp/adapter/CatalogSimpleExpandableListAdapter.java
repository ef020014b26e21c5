/*
 * Feeds a two-level expandable list from a list of Category objects. Each top-level Category is a
 * group, and the Category objects in its getList() are that group's children. Group rows are
 * inflated from a layout and cached through a holder kept in the view tag. Child rows are plain
 * TextViews built in code by createView. Every group and child id is 0 and ids are declared
 * unstable, so the list tracks rows by position alone.
 */
package com.gardarel.ncp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;

import java.util.List;

public class CatalogSimpleExpandableListAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Category> list;

	public CatalogSimpleExpandableListAdapter(Context context,
			List<Category> listy) {
		this.list = listy;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child lookup goes through the group's nested list, so childPosition must be below
		// getChildrenCount(groupPosition) for that same group.
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		TextView myText = null;
		Category category = (Category) list.get(groupPosition).getList()
				.get(childPosition);
		if (ObjectUtil.isNotEmpty(category)) {
			// A recycled child view is cast straight to TextView; this holds because every child
			// view this adapter builds comes from createView, which returns a bare TextView.
			if (convertView != null) {
				myText = (TextView) convertView;
				myText.setText(category.getCategoryName());
			} else {
				myText = createView(category.getCategoryName());
			}
			// The child's category id is stored as the view tag, so a click handler can read the
			// chosen second-level category from the view itself.
			myText.setTag(category.getCategoryId()); // 二级id

			// Indents children by 20dp to set them apart from group rows; the padding is reapplied
			// on every bind, recycled views included.
			myText.setPadding(Tools.dip2px(context, 20), 0, 0, 0);
		}
		return myText;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		Category category = (Category) list.get(groupPosition);
		// The first bind inflates the group layout and stashes the name view in a holder; later
		// binds of a recycled view reuse that holder instead of searching the view tree again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.usercatalog, null);
			lvHolder = new ListViewHolder();
			lvHolder.catname = (TextView) convertView.findViewById(R.id.catname);
			convertView.setTag(lvHolder);
		} else {
			lvHolder = (ListViewHolder) convertView.getTag();
		}
		lvHolder.catname.setText(category.getCategoryName());
		convertView
				.setBackgroundResource(R.drawable.shop_goodsearch_list_imte_line);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private TextView createView(String content) {
		// Builds a full-width, 30dp-tall row with 16sp text in a fixed color, kept to one line
		// with overflow cut off by an ellipsis at the end.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Tools.dip2px(context, 30));
		TextView myText = new TextView(context);
		myText.setLayoutParams(layoutParams);
		myText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		myText.setText(content);
		myText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		myText.setTextColor(context.getResources().getColor(R.color.font_color_6f));
		myText.setSingleLine();
		myText.setEllipsize(TextUtils.TruncateAt.END);
		return myText;
	}

	class ListViewHolder {
		TextView catname;
		ImageView icon;
	}
}
