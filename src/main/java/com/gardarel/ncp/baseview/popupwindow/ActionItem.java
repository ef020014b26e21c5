/*
 * Holds the icon, title and id of one entry in a popup action menu. The constructors take either
 * ready values or resource ids, which are resolved at once through the context's resources. The
 * variant without a drawable leaves mDrawable null, so code that draws an item must allow for a
 * missing icon.
 */
package com.gardarel.ncp.baseview.popupwindow;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Action item, displayed as menu with icon and text.
 * 
 */
public class ActionItem {
	
	public Drawable mDrawable;
	public String   mTitle;
    public String   mId;
	
    public ActionItem(Drawable drawable, String title, String id){
    	this.mDrawable = drawable;
    	this.mTitle = title;
    	this.mId = id;
    }
    
	public ActionItem(Context context, int titleId, int drawableId, String id) {
        // The text resource is cast to String, so the title holds the resource text as a plain
        // string.
        this.mTitle = (String) context.getResources().getText(titleId);
        this.mDrawable = context.getResources().getDrawable(drawableId);
        this.mId = id;
    }

	public ActionItem(Context context, String title, int drawableId, String id) {
        this.mTitle = title;
        this.mDrawable = context.getResources().getDrawable(drawableId);
        this.mId = id;
    }
	
	/**
	 * Constructor without icon
	 */
	public ActionItem(Context context, String title, String id) {
		this.mTitle     = title;
		this.mDrawable  = null;
		this.mId        = id;
	}
}
