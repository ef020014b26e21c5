/*
 * Shows a seller's list of product comments, each row with goods title and picture, buyer name,
 * time, star score and comment text. The explainstatus string given at construction sets one mode
 * for the whole list. With "0", every row shows a reply button; with any other value, the button
 * is hidden and an existing seller reply is shown where there is one. Tapping a reply button opens
 * CommentReplyActivity for result with the tapped comment, and addPage appends further pages to
 * the same list.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.app.App;
import com.gardarel.ncp.ui.activitydialog.CommentReplyActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;

import java.util.List;

public class CommentListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Comment> list;

	/**
	 * Compared against "0" in every getView call, so it must not be null.
	 */
	private String explainstatus;

	/**
	 * Overwritten with the current row's comment at the start of each getView, so it only means
	 * something during that call; click handling reads the comment from the button tag instead.
	 */
	private Comment comment;

	private Activity activity;

	private Bundle bundle;

	private LayoutInflater mInflater;
	
	public CommentListAdapter(Activity activity,List<Comment> list,String explainstatus) {
		this.list = list;
		this.activity = activity;
		this.explainstatus = explainstatus;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * Appends in place to the list handed to the constructor, so the caller's list grows too, and
	 * pages that ObjectUtil.isNotEmpty rejects are skipped. It does not notify the list view, so
	 * new rows appear only after the caller calls notifyDataSetChanged.
	 */
	public void addPage(List<Comment> list) {
		if (ObjectUtil.isNotEmpty(list)) {
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the comment id.
		return list.get(position).getCommentid();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;

		comment = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.seller_center_comments_listitem, null);
			vHolder = new ViewHolder();
			vHolder.goodsTitle = (TextView) convertView
					.findViewById(R.id.tv_goods_name);
			vHolder.commentContent = (TextView) convertView
					.findViewById(R.id.tv_comment);
			vHolder.usernameSend = (TextView) convertView
					.findViewById(R.id.tv_user_name);
			vHolder.commentTime = (TextView) convertView
					.findViewById(R.id.tv_comment_time);
			vHolder.goodsImg = (ImageView) convertView
					.findViewById(R.id.iv_goods_img);
			vHolder.rbScore = (RatingBar) convertView
					.findViewById(R.id.rb_score);
			vHolder.commentExplain = (TextView) convertView
					.findViewById(R.id.tv_commentexplain);
			vHolder.commentExplainTime = (TextView) convertView
					.findViewById(R.id.tv_commentexplain_time);
			vHolder.btnReply = (Button) convertView
					.findViewById(R.id.btn_reply);
			vHolder.llReply = (LinearLayout) convertView
					.findViewById(R.id.ll_reply);
			vHolder.grayLine = (ImageView) convertView
					.findViewById(R.id.gray_line);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// 回复
		if (explainstatus.equals("0")) {
			// The comment rides on the button so onClick can tell which row was tapped, since this
			// adapter is the one shared listener for every reply button.
			vHolder.btnReply.setTag(comment);
			vHolder.btnReply.setOnClickListener(this);
			vHolder.commentExplain.setVisibility(View.GONE);
			vHolder.commentExplainTime.setVisibility(View.GONE);
			vHolder.btnReply.setVisibility(View.VISIBLE);
		} else {
			vHolder.btnReply.setVisibility(View.GONE);
			// 回复过的评论
			if (ObjectUtil.isNotEmpty(comment.getCommentExplain())) {
				vHolder.commentExplain.setVisibility(View.VISIBLE);
				vHolder.commentExplainTime.setVisibility(View.VISIBLE);
				vHolder.commentExplain.setText(activity.getResources()
						.getString(R.string.seller_reply)
						+ comment.getCommentExplain());
				vHolder.commentExplainTime.setText(activity.getResources()
						.getString(R.string.reply_at)
						+ comment.getCommentExplainTime());
				// 黄色区域显示
				vHolder.llReply.setVisibility(View.VISIBLE);
				vHolder.llReply.setBackgroundColor(activity.getResources()
						.getColor(R.color.color_yellow));
				// 下加载线，隐藏
				vHolder.grayLine.setVisibility(View.GONE);
			} else {
				// 下加载线，显示
				vHolder.grayLine.setVisibility(View.VISIBLE);
				vHolder.llReply.setVisibility(View.GONE);
			}
		}

		vHolder.goodsTitle.setText(comment.getGoodsTitle());
		vHolder.commentContent.setText(activity.getResources().getString(
				R.string.comment_content)
				+ comment.getCommentContent());
		vHolder.usernameSend.setText(comment.getUsernameSend());
		vHolder.commentTime.setText(comment.getCommentTime());

		// The score is cast to float because RatingBar takes a float rating.
		vHolder.rbScore.setRating((float) comment.getScore());

		// The placeholder is set first so a recycled row does not keep the previous comment's
		// picture while the new one is fetched.
		vHolder.goodsImg.setImageResource(R.drawable.nophoto);
		App.getInstance();
		if (ObjectUtil.isNotEmpty(comment.getGoodsImg())) {
			// The URL is a fixed server prefix plus the goods image path and a width query of 300;
			// without a path the placeholder stays.
			App.mImageWorker.loadBitmap(
					"http://203.0.113.10:82/" + comment.getGoodsImg() + "?w=300",
					vHolder.goodsImg);
		} else {
			vHolder.goodsImg.setImageResource(R.drawable.nophoto);
		}

		return convertView;
	}

	/**
	 * 回复评论
	 */
	@Override
	public void onClick(View v) {
		// Builds the extras for the reply screen, with the tapped comment under "comment" and
		// fromFlag 1, then passes request code 11 to Tools.changeActivityForResult.
		bundle = new Bundle();
		bundle.putSerializable("comment", (Comment) v.getTag());
		bundle.putInt("fromFlag", 1);

		Tools.changeActivityForResult(activity, CommentReplyActivity.class,
				bundle, 11);
	}

	static class ViewHolder {
		TextView goodsTitle;
		TextView commentContent;
		TextView usernameSend;
		TextView commentTime;
		ImageView goodsImg;

		RatingBar rbScore; // 分数

		TextView commentExplain; // 回复
		TextView commentExplainTime;// 回复时间

		Button btnReply;// 回复按钮

		LinearLayout llReply;

		ImageView grayLine; // 灰色线条
	}
}
