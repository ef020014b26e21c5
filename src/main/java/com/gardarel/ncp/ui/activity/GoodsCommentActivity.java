/*
 * Shows a product's reviews and star-rating summary, using the goods id passed in the intent
 * extras. findAll binds the views and reads the extras into bundle. getParams_2 then sends two
 * background requests that report back to the shared handler. Reply code 0 goes to sellComment,
 * which builds Comment objects for the list. Reply code STARINFO carries per-star counts, which
 * handleMessage turns into an average score, percentage labels and progress bars.
 */
package com.gardarel.ncp.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardarel.ncp.R;
import com.gardarel.ncp.adapter.GoodsCommentAdapter;
import com.gardarel.ncp.baseview.BaseActivity;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.util.ProgressDialogUtil;
import com.gardarel.ncp.util.ThreedRequest;
import com.gardarel.ncp.util.Tools;
import com.gardarel.ncp.vo.Comment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentActivity extends BaseActivity {
	/**
	 * Message code for the star-distribution reply; the review-list reply uses code 0.
	 */
	private static final int STARINFO = 1;
	private GoodsCommentAdapter gca;
	private ListView listView;
	private List<Comment> comments=null;
	/**
	 * Number of reviews per star level as reported by the server; each starts at zero and is only
	 * overwritten when the reply contains that score.
	 */
	private int score1Count=0,score2Count=0,score3Count=0,score4Count=0,score5Count=0;
	private int totalScoreCount=0;
	/**
	 * Average star level, weighted by the per-star counts.
	 */
	private double satisfaction=0;
	
	private TextView tvSatisfaction;
	private TextView tvStars1,tvStars2,tvStars3,tvStars4,tvStars5;
	private ProgressBar pbStar1,pbStar2,pbStar3,pbStar4,pbStar5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate is not called here; initActivity calls it before setting the layout.
		onCreateInfo(savedInstanceState);
	}
	
	@Override
	public void onCreateInfo(Bundle savedInstanceState) {
		super.onCreateInfo(savedInstanceState);
	}
	/* (non-Javadoc)
	 * @see com.gardarel.ncp.baseview.BaseActivity#initActivity(android.os.Bundle)
	 */
	@Override
	public void initActivity(Bundle savedInstanceState) {
		// Android requires super.onCreate to run, and setContentView must come before findAll so
		// its findViewById calls find the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_comment);
	}


	/**
	 * 关联控件id
	 */
	@Override
	public void findAll() {
		// getParams_2 checks bundle before sending anything, so findAll has to run first or no
		// request is sent.
		bundle = this.getIntent().getExtras();
		listView = (ListView) findViewById(R.id.lv_comments);
		tvSatisfaction=(TextView) findViewById(R.id.tv_satisfaction);
		tvStars1=(TextView) findViewById(R.id.tv_stars_1);
		tvStars2=(TextView) findViewById(R.id.tv_stars_2);
		tvStars3=(TextView) findViewById(R.id.tv_stars_3);
		tvStars4=(TextView) findViewById(R.id.tv_stars_4);
		tvStars5=(TextView) findViewById(R.id.tv_stars_5);
		pbStar1=(ProgressBar) findViewById(R.id.pb_stars_1);
		pbStar2=(ProgressBar) findViewById(R.id.pb_stars_2);
		pbStar3=(ProgressBar) findViewById(R.id.pb_stars_3);
		pbStar4=(ProgressBar) findViewById(R.id.pb_stars_4);
		pbStar5=(ProgressBar) findViewById(R.id.pb_stars_5);
	}

	/**
	 * @Description 绑定按钮事件
	 */
	@Override
	public void bindBtnEvent() {
	}

	/**
	 * @Description 加载评论数据
	 */
	@Override
	public void getParams_2() {
		if (ObjectUtil.isNotEmpty(bundle)){
			Tools.openTipDialog(this);
			Map<String, String>params=new LinkedHashMap<String, String>();
			params.clear();
			params.put("productid", bundle.getString("goodsid"));
			params.put("type", "1");
			// The list reply comes back as message code 0 and is handled by sellComment.
			ObjectUtil.startThreed(new ThreedRequest(handler, 0,
					params, "sellinfocommon"));
			Map<String, String>paramsForStar=new LinkedHashMap<String, String>();
			paramsForStar.clear();
			paramsForStar.put("productid", bundle.getString("goodsid"));
			paramsForStar.put("type", "1");
			// Sent in parallel with the list request, so the two replies may arrive in either
			// order.
			ObjectUtil.startThreed(new ThreedRequest(handler, STARINFO,
					paramsForStar, "sellinfocommonstar"));
		}
		
	}

	/* (non-Javadoc)
	 * @see com.gardarel.ncp.baseview.BaseActivity#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// Runs for every reply, so the single tip dialog closes on whichever reply arrives first.
		ProgressDialogUtil.hideDialog();
		 switch (msg.what) {
		 case 0:
			 sellComment(msg);//加载页面
			 break;
		case STARINFO:
			JSONArray jsonArray=Tools.responseDataJSONArray(msg, this);
			if (ObjectUtil.isNotEmpty(jsonArray)) {
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject temp=(JSONObject) jsonArray.get(i);
						if (ObjectUtil.isNotEmpty(temp)) {
							// Scores outside 1–5 are ignored, and a star level missing from the
							// reply keeps its previous count.
							switch (temp.getInt("score")) {
							case 1:
								score1Count=temp.getInt("count"); 
								break;
							case 2:
								score2Count=temp.getInt("count");
								break;
							case 3:
								score3Count=temp.getInt("count");
								break;
							case 4:
								score4Count=temp.getInt("count");
								break;
							case 5:
								score5Count=temp.getInt("count");
								break;
							default:
								break;
							}
						}
					} catch (JSONException e) {
						// A malformed entry is skipped and the loop moves on to the next one.
						e.printStackTrace();
					}
				}
				//计算总评论数
				totalScoreCount=score1Count+score2Count+score3Count+score4Count+score5Count;
				// Guards the divisions below; with no reviews the labels and bars keep their
				// layout defaults.
				if (totalScoreCount > 0) {
				//计算满意度(平均星级)
				satisfaction=(score1Count+score2Count*2+score3Count*3+score4Count*4+score5Count*5)/(double)totalScoreCount;
				tvSatisfaction.setText(ObjectUtil.formatSatisfactionStr(satisfaction));
				// Each label shows its star level's share of all reviews as a percentage; the cast
				// to double keeps the fraction.
				tvStars1.setText(ObjectUtil.formatSatisfactionStr(score1Count*100/(double)totalScoreCount)+"%");
				tvStars2.setText(ObjectUtil.formatSatisfactionStr(score2Count*100/(double)totalScoreCount)+"%");
				tvStars3.setText(ObjectUtil.formatSatisfactionStr(score3Count*100/(double)totalScoreCount)+"%");
				tvStars4.setText(ObjectUtil.formatSatisfactionStr(score4Count*100/(double)totalScoreCount)+"%");
				tvStars5.setText(ObjectUtil.formatSatisfactionStr(score5Count*100/(double)totalScoreCount)+"%");
				//设置progress
				pbStar1.setProgress(score1Count*100/totalScoreCount);
				pbStar2.setProgress(score2Count*100/totalScoreCount);
				pbStar3.setProgress(score3Count*100/totalScoreCount);
				pbStar4.setProgress(score4Count*100/totalScoreCount);
				pbStar5.setProgress(score5Count*100/totalScoreCount);
				}
			}else {
				Tools.openToastShort(this, "暂时没有评论。");
			}
			break;
		 }
		 return true;
	}
	
	public void sellComment(Message msg) {
		// Stores the parsed array in the inherited jsonArray field.
		jsonArray=Tools.responseDataJSONArray(msg, this);
		if(ObjectUtil.isNotEmpty(jsonArray)){
			// The list is reused between replies and cleared, so a repeated reply replaces the
			// entries instead of appending to them.
			if (!ObjectUtil.isNotEmpty(comments)) {
				comments = new LinkedList<Comment>();
			}
			comments.clear();
			Comment comment = null;
			try {
				for (int i = 0; i < jsonArray.length(); i++) {
					comment = new Comment();
					JSONObject temp=jsonArray.getJSONObject(i);
					
					// A missing or empty score becomes 0.
					if(ObjectUtil.isNotEmpty(temp.optString("score"))){
						comment.setScore(temp.optInt("score"));
					}
					else{
						comment.setScore(0);
					}
					if(ObjectUtil.isNotEmpty(temp.optString("commentcontent"))){
						comment.setCommentContent(temp.optString("commentcontent"));
					}
					else{
						comment.setCommentContent("无评论内容");
					}
					if(ObjectUtil.isNotEmpty(temp.optString("truename"))){
						//隐藏姓名中间部分
						String name = temp.optString("truename").trim();
						// Keeps only the first and last characters: "abcd" becomes "a***d" and
						// "ab" becomes "a***b".
						if(name.length() >= 2){
							String firstStr = name.substring(0,1);
							String lastStr = name.substring(name.length()-1);
							name = firstStr + "***".concat(lastStr);
						}else{
							// A one-character name keeps that character, so "a" becomes "a***".
							name = name+"***";
						}
						comment.setUsernameSend(name);
					}
					else if(ObjectUtil.isNotEmpty(temp.optString("username"))){
						//隐藏用户名中间部分
						String name = temp.optString("username").trim();
						if(name.length() >= 2){
							String firstStr = name.substring(0,1);
							String lastStr = name.substring(name.length()-1);
							name = firstStr + "***".concat(lastStr);
						}else{
							name = name+"***";
						}
						comment.setUsernameSend(name);
					}else{
						comment.setUsernameSend("匿名");
					}
					// Keeps only the text before the first space of the comment time.
					if(ObjectUtil.isNotEmpty(temp.optString("commenttime").split(" ")[0])){
						comment.setCommentTime(temp.optString("commenttime").split(" ")[0]);
					}
					else{
						comment.setCommentTime("");
					}
					// A reply explanation and its time are kept only when
					// ObjectUtil.isNotEmptyAndNaN accepts the raw string; otherwise they are set
					// to empty.
					if(ObjectUtil.isNotEmptyAndNaN(temp.optString("commentexplain"))){
						comment.setCommentExplain(temp.optString("commentexplain"));
					}else{
						comment.setCommentExplain("");
					}
					if(ObjectUtil.isNotEmptyAndNaN(temp.optString("explaintime"))){
						comment.setCommentExplainTime(temp.optString("explaintime").split(" ")[0]);
					}else{
						comment.setCommentExplainTime("");
					}
					comments.add(comment);
				}
				// A new adapter is built for each reply, replacing the list's contents.
				gca = new GoodsCommentAdapter(this, comments);
				listView.setAdapter(gca);			
			} catch (JSONException e) {
				// A JSON error ends the loop early, and the adapter is not replaced.
				ObjectUtil.writeLog("json数据转换失败_sellComment", e.getLocalizedMessage());
			}
		}
		
	}
}
