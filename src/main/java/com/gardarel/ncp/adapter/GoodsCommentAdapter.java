/*
 * Shows a product's comments, one comments_listitem row each, with the score as stars, the comment
 * text, the sender's name and the time. The seller's reply block appears only when the comment has
 * a reply, with its text and time prefixed by string resources. Rows are recycled through a
 * ListViewHolder kept in the view tag.
 */
package com.gardarel.ncp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.Comment;

import java.util.List;

/**
 * 商品的评论信息列表
 */
public class GoodsCommentAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	private List<Comment> comments;
	private Context context;
	
	@SuppressWarnings("static-access")
	public GoodsCommentAdapter(Context context,List<Comment> comments){
		// from is static, so calling it through the still-unset field is the same as
		// LayoutInflater.from(context); the annotation silences that warning.
		this.layoutInflater = layoutInflater.from(context);
		this.comments = comments;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Always 0, so comments have no row identity here.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder;
		// New rows look up all their child views once; recycled rows reuse the holder from their
		// tag.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.comments_listitem, null);
			lvHolder = new ListViewHolder();
			lvHolder.star = (RatingBar)convertView.findViewById(R.id.rating);
			lvHolder.comment = (TextView)convertView.findViewById(R.id.tv_comment);
			lvHolder.username = (TextView)convertView.findViewById(R.id.tv_user_name);
			lvHolder.commentDate = (TextView)convertView.findViewById(R.id.tv_comment_date);
			lvHolder.commentExplain = (TextView)convertView.findViewById(R.id.tv_commentexplain);
			lvHolder.commentExplainTime = (TextView)convertView.findViewById(R.id.tv_commentexplain_time);
			lvHolder.llSellerReply = (LinearLayout)convertView.findViewById(R.id.ll_reply);
			convertView.setTag(lvHolder);
		}else{
			lvHolder = (ListViewHolder)convertView.getTag();
		}
		//获取评论对象
		Comment commentTemp = comments.get(position);
		//用星星显示
		lvHolder.star.setRating(commentTemp.getScore());
		//设置评论内容
		lvHolder.comment.setText(context.getResources().getString(R.string.comment_content) + commentTemp.getCommentContent());
		//评论者用户名
		lvHolder.username.setText(commentTemp.getUsernameSend());
		//评论时间
		lvHolder.commentDate.setText(commentTemp.getCommentTime());
		//卖家回复
		if(ObjectUtil.isNotEmpty(commentTemp.getCommentExplain())){
			// Visibility is set in both branches because a recycled row may still show an earlier
			// comment's reply block.
			lvHolder.llSellerReply.setVisibility(View.VISIBLE);
			lvHolder.commentExplain.setText(context.getResources().getString(R.string.seller_reply) + commentTemp.getCommentExplain());
			lvHolder.commentExplainTime.setText(context.getResources().getString(R.string.reply_at) + commentTemp.getCommentExplainTime());
		} else {
			// GONE also removes the reply block's space from the row, so comments without a reply
			// stay compact.
			lvHolder.llSellerReply.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ListViewHolder{
		RatingBar star;
		TextView comment;
		TextView username;
		TextView commentDate;
		TextView commentExplain;
		TextView commentExplainTime;
		LinearLayout llSellerReply;
	}
}
