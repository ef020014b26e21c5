/*
 * Shows a two-level category picker with a check box for each leaf category. The map entry under
 * key 0 holds the top-level categories in display order, and each top-level category's children
 * sit under that category's id cast to int, so every child lookup first calls getGroupId. A group
 * shows its own check box only when it has no children; otherwise its children carry the boxes.
 * Toggling any box writes the new state straight into the matching Category object through
 * onCheckedChanged, so selections can be read back from the same map that was passed in.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Category;

import java.util.HashMap;
import java.util.List;

public class ShopCateExpandableListViewAdapter extends BaseExpandableListAdapter
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Cached child-row views, stored as the row's tag so a recycled row skips findViewById.
     */
    static class ViewChildHolder {
        TextView tvShopCate2seName;
        CheckBox cbShopCate2se;
    }

    static class ViewGroupHolder {
        TextView tvShopCate1stName;
        CheckBox cbShopCate1st;
    }
    private LayoutInflater mInflater;
    /**
     * Key 0 is the group list; any other key is a parent category id whose list holds that group's
     * children. The reference passed in is kept as is, and check state is written into its
     * Category objects.
     */
    private HashMap<Integer, List<Category>> categoryMap;
    private Context mContext;

    public ShopCateExpandableListViewAdapter(Context context, HashMap<Integer, List<Category>> categoryMap) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.categoryMap = categoryMap;
    }

    public void setChildCheck(int groupPosition, boolean ischecked) {

    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with {0: [A id 5, B id 7], 5: [A1, A2]}, group 0 yields 2 children, and group 1
        // yields 0 because key 7 is absent, which also makes group B show its own check box.
        return ObjectUtil.isNotEmpty(categoryMap.get((int) getGroupId(groupPosition))) ?
                categoryMap.get((int) getGroupId(groupPosition)).size() : 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ObjectUtil.isNotEmpty(categoryMap.get((int) getGroupId(groupPosition))) ?
                categoryMap.get((int) getGroupId(groupPosition)).get(childPosition) : null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return ObjectUtil.isNotEmpty(categoryMap.get((int) getGroupId(groupPosition))) ?
                categoryMap.get((int) getGroupId(groupPosition)).get(childPosition).getCategoryId() : 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ViewChildHolder vHolder;
        Category childCategory = (Category) getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandablelistview_shopcategory_second, null);
            vHolder = new ViewChildHolder();
            vHolder.cbShopCate2se = (CheckBox) convertView.findViewById(R.id.cb_shop_cate2se);
            vHolder.tvShopCate2seName = (TextView) convertView.findViewById(R.id.tv_shop_cate2se_name);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewChildHolder) convertView.getTag();
        }
        vHolder.tvShopCate2seName.setText(childCategory.getCategoryName());
        Drawable dwCb2se = this.mContext.getResources().getDrawable(R.drawable.icon_checkbox);
        vHolder.cbShopCate2se.setCompoundDrawablesWithIntrinsicBounds(dwCb2se, null, null, null);
        vHolder.cbShopCate2se.setCompoundDrawablePadding(Tools.dip2px(mContext, 5));
        // The tag encodes both positions as "group,child" so the shared listener can find the
        // item; it is set before setChecked so a callback fired while rebinding a recycled row
        // updates the item now shown, not the one the row showed before.
        vHolder.cbShopCate2se.setTag(groupPosition + "," + childPosition);
        vHolder.cbShopCate2se.setChecked(childCategory.isChecked());
        vHolder.cbShopCate2se.setOnCheckedChangeListener(this);
        return convertView;

    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups always come from the list under key 0; the result is null when
        // ObjectUtil.isNotEmpty rejects that list.
        return ObjectUtil.isNotEmpty(categoryMap.get(0)) ? categoryMap.get(0).get(groupPosition) : null;
    }

    @Override
    public int getGroupCount() {
        return ObjectUtil.isNotEmpty(categoryMap.get(0)) ? categoryMap.get(0).size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group's category id is also the key of its children in the map, and because
        // hasStableIds returns true it serves as the list's stable id.
        return ObjectUtil.isNotEmpty(categoryMap.get(0)) ? categoryMap.get(0).get(groupPosition).getCategoryId() : 0;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewGroupHolder vHolder;
        Category groupCategory = (Category) getGroup(groupPosition);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.expandablelistview_shopcategory_first, null);
            vHolder = new ViewGroupHolder();
            vHolder.cbShopCate1st = (CheckBox) convertView.findViewById(R.id.cb_shop_cate1st);
            vHolder.tvShopCate1stName = (TextView) convertView.findViewById(R.id.tv_shop_cate1st_name);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewGroupHolder) convertView.getTag();
        }
        // Only leaf groups get a check box; a group with children hides it, so selection happens
        // on its children instead.
        if (getChildrenCount(groupPosition) == 0) {
            vHolder.cbShopCate1st.setVisibility(View.VISIBLE);
            Drawable dwCb1st = this.mContext.getResources().getDrawable(R.drawable.icon_checkbox);
            vHolder.cbShopCate1st.setCompoundDrawablesWithIntrinsicBounds(dwCb1st, null, null, null);
            vHolder.cbShopCate1st.setCompoundDrawablePadding(Tools.dip2px(mContext, 5));
            // The tag holds the group position as an Integer, which onCheckedChanged casts back.
            // Here the listener is attached before setChecked, so if the state changes setChecked
            // calls back and writes the same value into this group's Category.
            vHolder.cbShopCate1st.setTag(groupPosition);
            vHolder.cbShopCate1st.setOnCheckedChangeListener(this);
            vHolder.cbShopCate1st.setChecked(groupCategory.isChecked());
        } else {
            vHolder.cbShopCate1st.setVisibility(View.GONE);
        }
        vHolder.tvShopCate1stName.setText(groupCategory.getCategoryName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both kinds of check box share this listener and are told apart by their layout id; each
        // case reads its position tag and stores the new state in the Category, so the state
        // survives row recycling.
        switch (buttonView.getId()) {
            case R.id.cb_shop_cate1st:
                Category gCategory = (Category) getGroup((Integer) buttonView.getTag());
                gCategory.setChecked(isChecked);
                break;
            case R.id.cb_shop_cate2se:
                // tag holds "groupPosition,childPosition"
                String tag = buttonView.getTag().toString();
                String[] split = tag.split(",");
                Category cCategory = (Category) getChild(Integer.valueOf(split[0]), Integer.valueOf(split[1]));
                cCategory.setChecked(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View v) {
    }

}
