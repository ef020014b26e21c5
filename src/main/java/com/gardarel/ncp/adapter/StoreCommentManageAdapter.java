/*
 * Lists comments for the store owner in one of two modes, fixed at construction. When
 * explainstatus is "0", each row offers a reply button; otherwise each row shows the seller's
 * reply and its time. The adapter is its own click listener: getView stores the row's Comment as
 * the button's tag, and onClick reads it back to open CommentReplyActivity for a result. Later
 * pages are appended with addPage onto the list passed in.
 */
package com.gardarel.ncp.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.ui.activitydialog.CommentReplyActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;

import java.util.List;

public class StoreCommentManageAdapter extends BaseAdapter implements View.OnClickListener {

	private List<Comment> list;
	private Bundle bundle;
	private Activity activity;
	private LayoutInflater mInflater;
	private Comment comment;
	/**
	 * Must not be null, because getView calls equals on it for every row.
	 */
	private String explainstatus;//回复状态，"0"为未回复

	public StoreCommentManageAdapter(Activity activity, List<Comment> list,String explainstatus) {
		this.list = list;
		this.activity = activity;
		this.explainstatus = explainstatus;
		mInflater = LayoutInflater.from(activity);
	}

	/**
	 * 加载数据
	 * @param list
	 */
	public void addPage(List<Comment> list){
		// A null or empty page is skipped, and the caller must refresh the list itself for new
		// rows to show.
		if(ObjectUtil.isNotEmpty(list)){
			this.list.addAll(list);
		}
	}
	
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return list.get(position).getCommentid();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// This field is overwritten on every bind, so it holds only the last row bound. Clicks
		// rely on the button's tag instead of this field.
		comment = list.get(position);
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.store_comments_manage_listitem, null);
			vHolder = new ViewHolder();
			vHolder.star=(RatingBar) convertView.findViewById(R.id.rating);
			vHolder.comment=(TextView) convertView.findViewById(R.id.tv_comment);
			vHolder.tvCommenter=(TextView) convertView.findViewById(R.id.tv_commenter);//评论人员
			vHolder.commentDate=(TextView) convertView.findViewById(R.id.tv_comment_date);//评论日期
			vHolder.commentExplain=(TextView) convertView.findViewById(R.id.tv_commentexplain);//卖家回复
			vHolder.commentExplainTime=(TextView) convertView.findViewById(R.id.tv_commentexplain_time);//回复时间
			vHolder.btnReply=(Button) convertView.findViewById(R.id.btn_reply);
			vHolder.llReply=(LinearLayout)convertView.findViewById(R.id.ll_reply);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		if(explainstatus.equals("0")){
			// The tag ties the one shared listener to the right row. It is set again on every
			// bind, so a reused button points at its current comment.
			vHolder.btnReply.setTag(comment);	
			vHolder.btnReply.setOnClickListener(this);
			vHolder.commentExplain.setVisibility(View.GONE);
			vHolder.commentExplainTime.setVisibility(View.GONE);
			vHolder.btnReply.setVisibility(View.VISIBLE);
		}else{
			vHolder.btnReply.setVisibility(View.GONE);
			vHolder.commentExplain.setVisibility(View.VISIBLE);
			vHolder.commentExplainTime.setVisibility(View.VISIBLE);
			vHolder.commentExplain.setText(activity.getResources().getString(R.string.seller_reply)+comment.getCommentExplain());
			vHolder.commentExplainTime.setText(activity.getResources().getString(R.string.reply_at)+comment.getCommentExplainTime());
			vHolder.llReply.setBackgroundColor(activity.getResources().getColor(R.color.color_yellow));
		}		
		vHolder.star.setRating(comment.getScore());
		vHolder.comment.setText(activity.getResources().getString(R.string.comment_content)+comment.getCommentContent());
		vHolder.tvCommenter.setText(comment.getUsernameSend());
		vHolder.commentDate.setText(comment.getCommentTime());
		return convertView;
	}

	@Override
	public void onClick(View v) {
		bundle = new Bundle();
		bundle.putSerializable("comment", (Comment)v.getTag());
		bundle.putInt("fromFlag", 0);
		// Request code 11 is the code the hosting activity gets back with the result. The fromFlag
		// value 0 is passed on to CommentReplyActivity in the bundle.
		Tools.changeActivityForResult(activity, CommentReplyActivity.class, bundle, 11);
	}

	/**
	 * A static holder, so it keeps no reference to the adapter.
	 */
	static class ViewHolder {
		RatingBar star; 
		TextView comment;
		TextView tvCommenter;
		TextView commentDate;
		TextView commentExplain;
		TextView commentExplainTime;
		Button btnReply;
		LinearLayout llReply;
	}
}
