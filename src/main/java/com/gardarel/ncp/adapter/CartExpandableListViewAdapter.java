/*
 * Shows the shopping cart as an expandable list, with one group per shop and one child per cart
 * entry. Group headers are plain TextViews built in code from the shop name. Each group's last
 * child position is drawn as a summary row, with the total price, item count and member-star
 * buttons, instead of an item row. The star buttons either open UseMembergradeActivity for a
 * result, or clear the shop's star use and send the whole cart list to the handler with what 4.
 * Views are inflated fresh on each call rather than recycled.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activity.OrderConfirmActivity;
import com.gardarel.ncp.ui.activitydialog.UseMembergradeActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.AndroidCart;
import com.gardarel.ncp.vo.AndroidCartReulstData;

import java.io.Serializable;
import java.util.List;

/**
 * 购物车的ExpandableListView的Adapter
 */
public class CartExpandableListViewAdapter extends BaseExpandableListAdapter {
	private List<AndroidCartReulstData> list;
	/**
	 * Passed to UseMembergradeActivity under the "surplus" key. The use button's visibility test
	 * reads OrderConfirmActivity.surplus instead.
	 */
	private int surplus;
	private Handler handler;
	Activity activity;
	LayoutInflater layoutInflater;

	public CartExpandableListViewAdapter(Activity activity, List<AndroidCartReulstData> list, int surplus, Handler handler) {
		this.activity = activity;
		layoutInflater = LayoutInflater.from(activity);
		this.list = list;
		this.surplus = surplus;
		this.handler = handler;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Children are counted straight from the group's list, so the summary row takes the last
		// of these positions rather than adding one more.
		return list.get(groupPosition).getList().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).getList().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds returns false, so the list does not rely on
		// them to keep state across data changes.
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

	/**
	 * 获得组视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String groupString = list.get(groupPosition).getShopName();
		return getGenericView(groupString);
	}

	/**
	 * 获得子视图
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		AndroidCartReulstData androidCartReulstData = list.get(groupPosition);
		AndroidCart cart = (AndroidCart) androidCartReulstData.getList()
				.get(childPosition);
		// The last child of a group becomes the shop summary row; every earlier child renders as a
		// goods row.
		if (isLastChild) { // 子节点为最后一个的情况
			view = layoutInflater.inflate(R.layout.cart_child_item_count, null);
			TextView sumprice = (TextView) view.findViewById(R.id.summoney);
			sumprice.setText("¥" + ObjectUtil.formatPriceStr(androidCartReulstData.getTotalprice()));
			TextView sellcount = (TextView) view.findViewById(R.id.sellcount);
			sellcount.setText((androidCartReulstData.getSellcount() + ""));
			Button button = (Button) view.findViewById(R.id.useb);
			// The tag holds the shop id, or 0 when there is none. It is copied to the cancel
			// button so both click handlers know which shop they act on.
			button.setTag(ObjectUtil.isNotEmpty(androidCartReulstData.getShopId()) ? androidCartReulstData.getShopId() : 0);
			TextView startip = (TextView) view.findViewById(R.id.startip);
			Button btnsc = (Button) view.findViewById(R.id.usesc);
			btnsc.setTag(button.getTag());

			// Star options apply only when getPrivatecompany equals "1"; other shops have the use
			// button hidden.
			if (androidCartReulstData.getPrivatecompany().equals("1")) {
				// The use button is made visible only when OrderConfirmActivity.surplus is
				// positive and the stored userclass is not 2. Otherwise it keeps the visibility
				// the layout gives it.
				if (OrderConfirmActivity.surplus > 0
						&& App.dataSharedPreferences.getInt("userclass", -1) != 2) {
					button.setVisibility(View.VISIBLE);
				}

				// Once the shop has a star amount, the use button is hidden. The tip shows its
				// first four characters followed by that amount, with the cancel button beside it.
				if (ObjectUtil.isNotEmpty(androidCartReulstData.getUseStar())) {
					button.setVisibility(View.GONE);
					startip.setText(startip.getText().toString().substring(0, 4)
							+ androidCartReulstData.getUseStar());
					startip.setVisibility(View.VISIBLE);
					btnsc.setVisibility(View.VISIBLE);
					btnsc.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancelling clears the star use on the matching shop and copies that
							// cleared value to each of its cart items. It then posts the whole
							// list to the handler with what 4, so the host receives the updated
							// cart.
							for (AndroidCartReulstData acr : list) {
								if (acr.getShopId() == Integer.parseInt(v.getTag().toString())) {
									acr.setUseStar(null);
									for (AndroidCart androidCart : acr.getList()) {
										androidCart.setUsestar(acr.getUseStar());
									}
								}
							}
							Bundle bundle = new Bundle();
							bundle.putSerializable("cartList", (Serializable) list);
							Message message = Message.obtain();
							message.setData(bundle);
							message.what = 4;
							handler.sendMessage(message);
						}
					});
				} else {
					startip.setVisibility(View.GONE);
					btnsc.setVisibility(View.GONE);
				}

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						// Passes this adapter's surplus, the full cart list and the shop id from
						// the tag. The result returns to the activity with request code 0.
						bundle.putInt("surplus", surplus);
						bundle.putSerializable("cartList", (Serializable) list);
						bundle.putInt("shopid",
								Integer.parseInt(v.getTag().toString()));
						Tools.changeActivityForResult(activity, UseMembergradeActivity.class, bundle, 0);
					}
				});
			} else {
				button.setVisibility(View.GONE);
			}
		} else { // 中间节点的情况
			view = layoutInflater.inflate(R.layout.order_cart_child_item, null);
			TextView tvGoodsName = (TextView) view
					.findViewById(R.id.goods_name);
			tvGoodsName.setText(cart.getSell_name());
			TextView price = (TextView) view.findViewById(R.id.goods_price);
			price.setText("¥" + ObjectUtil.formatPriceStr(cart.getPrice()));
			TextView tvCount = (TextView) view
					.findViewById(R.id.tv_buy_num_cart);
			// getAmount returns an object and is shown after a multiplication sign, so an amount
			// of 3 shows "×3".
			tvCount.setText("×" + cart.getAmount().toString());
			ImageView imageView = (ImageView) view.findViewById(R.id.iv_goods);
			App.getInstance().mImageWorker
					.loadBitmap(
							"http://183.56.160.141:82/" + cart.getThumb(),
							imageView);
		}

		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 生成组视图
	 */
	private TextView getGenericView(String groupString) {
		// Builds the header in code on every call: full width, wrapped height, left-aligned and
		// vertically centred. The padding is in pixels (60 on the left), and setTextSize(20) is in
		// scaled pixels.
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(activity);
		textView.setLayoutParams(layoutParams);
		textView.setBackgroundColor(activity.getResources().getColor(
				R.color.font_color_f4));
		textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		textView.setPadding(60, 15, 0, 15);
		textView.setText(groupString);
		textView.setTextSize(20);
		textView.setTextColor(activity.getResources().getColor(R.color.font_color_00));
		return textView;
	}

}
