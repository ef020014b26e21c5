/*
 * Backs a list of a store's comments that grows page by page, because addPage appends to the same
 * list the adapter was built with. Each row shows the score, the prefixed comment text, the author
 * and the time. A seller reply block appears only when the comment carries a reply.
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
 * 店铺评论Adapter
 */
public class StoreCommentListAdapter extends BaseAdapter{
	private List<Comment> comments;
	private LayoutInflater layoutInflater;
	private Context context;
	
	public StoreCommentListAdapter(Context context,List<Comment> comments){
		layoutInflater = LayoutInflater.from(context);
		this.comments=comments;
		this.context=context;
	}
	
	/**
	 * 加载新数据
	 * @param list
	 */
	public void addPage(List<Comment> list){
		// A null or empty page is ignored. addPage does not call notifyDataSetChanged, so the
		// caller must call it for appended rows to appear.
		if(ObjectUtil.isNotEmpty(list)){
			this.comments.addAll(list);
		}
	}
	
	public int getCount() {
		return comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so row ids cannot tell comments apart.
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder lvHolder=null;
		if(convertView==null){
			convertView=layoutInflater.inflate(R.layout.store_comments_listitem, null);
			lvHolder=new ListViewHolder();
			lvHolder.star=(RatingBar) convertView.findViewById(R.id.rating);
			lvHolder.comment=(TextView) convertView.findViewById(R.id.tv_comment);
			lvHolder.tvCommenter=(TextView) convertView.findViewById(R.id.tv_commenter);//评论人员
			lvHolder.commentDate=(TextView) convertView.findViewById(R.id.tv_comment_date);//评论日期
			lvHolder.commentExplain=(TextView) convertView.findViewById(R.id.tv_commentexplain);//卖家回复
			lvHolder.commentExplainTime=(TextView) convertView.findViewById(R.id.tv_commentexplain_time);//回复时间
			lvHolder.llSellerReply=(LinearLayout) convertView.findViewById(R.id.ll_reply);//回复
			convertView.setTag(lvHolder);
		}else{
			lvHolder=(ListViewHolder) convertView.getTag();
		}
		//赋值
		Comment commentTemp=comments.get(position);
		lvHolder.star.setRating(commentTemp.getScore());
		lvHolder.comment.setText(context.getResources().getString(R.string.comment_content)+commentTemp.getCommentContent());
		lvHolder.tvCommenter.setText(commentTemp.getUsernameSend());
		lvHolder.commentDate.setText(commentTemp.getCommentTime());
		//有没有店主回复
		if(ObjectUtil.isNotEmpty(commentTemp.getCommentExplain())){
			lvHolder.llSellerReply.setVisibility(View.VISIBLE);
			lvHolder.commentExplain.setText(context.getResources().getString(R.string.seller_reply)+commentTemp.getCommentExplain());
			lvHolder.commentExplainTime.setText(context.getResources().getString(R.string.reply_at)+commentTemp.getCommentExplainTime());
		}else{
			lvHolder.llSellerReply.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	/**
	 * Attached as the row's tag when the row is inflated, and read back when the row is reused.
	 */
	class ListViewHolder{
		RatingBar star; 
		TextView comment;
		TextView tvCommenter;
		TextView commentDate;
		TextView commentExplain;
		TextView commentExplainTime;
		LinearLayout llSellerReply;
	}
}
