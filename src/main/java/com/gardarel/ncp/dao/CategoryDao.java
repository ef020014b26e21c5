/*
 * Stores the user's frequently used categories in the t_category_used table of the DBHelper
 * database. add inserts a row, update rewrites one row found by its _id, query fetches the first
 * row with a given name, and the two delete methods remove rows by name or by a list of _ids. Each
 * data method opens the writable database lazily through openDataBase. The handle stays open in
 * the public db field until closeDB, so repeated calls reuse one handle.
 */
package com.gardarel.ncp.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardarel.ncp.db.DBHelper;
import com.gardarel.ncp.vo.Category;

/**
 * 常用分类dao
 */
public class CategoryDao {

	private DBHelper helper;
	public SQLiteDatabase db;
	
	public CategoryDao(Context context) {
			// In a new instance helper is always null here, so a DBHelper is always created.
			if (helper == null) {
				helper = new DBHelper(context);
			}
	}

	/**
	 * Once a handle is open it is reused; after closeDB sets db to null, the next call opens the
	 * database again.
	 */
	private void openDataBase(){
		if(db == null) {
			db = helper.getWritableDatabase();
		}
	}

	public void closeDB() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * 添加
	 */
	public long add(Category category){
		openDataBase();
		ContentValues value = new ContentValues();
		value.put("categoryId", category.getCategoryId());
		value.put("categoryName", category.getCategoryName());
		value.put("parentId", category.getParentId());
		// Returns the new row id, or -1 when the insert fails.
		return db.insert(DBHelper.CATEGORY_USED, "_id", value);
	}
	
	/**
	 * 更新
	 */
	public long update(Category category){
		openDataBase();
		ContentValues value = new ContentValues();
		value.put("categoryId", category.getCategoryId());
		value.put("categoryName", category.getCategoryName());
		value.put("parentId", category.getParentId());
		// Returns the number of rows changed, which is 0 when no row has this _id.
		return db.update(DBHelper.CATEGORY_USED, value, "_id = ?", new String[]{String.valueOf(category.get_id())});
	}

	/**
	 * 查询
	 * 
	 * @param categoryName
	 *            分类名称
	 * @return 第一条匹配的分类，没有则为null
	 */
	public Category query(String categoryName) {
		openDataBase();
		String sql = "select _id, categoryId, categoryName, parentId from " + DBHelper.CATEGORY_USED + " where categoryName = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { categoryName });
		Category categoryCode = null;
		
		// Only the first matching row is read, so duplicate names yield the earliest row the query
		// returns.
		if (cursor.moveToNext()) {
			categoryCode = new Category(cursor.getInt(cursor
					.getColumnIndex("_id")), cursor.getInt(cursor
					.getColumnIndex("categoryId")), cursor.getString(cursor
					.getColumnIndex("categoryName")), cursor.getInt(cursor
							.getColumnIndex("parentId")));
		}
		cursor.close();
		return categoryCode;
	}


	/**
	 * 删除
	 * 
	 * @param categoryName
	 *            分类名称
	 */
	public long deleteByBarCode(String categoryName) {
		openDataBase();
		String[] condition = {categoryName};
		// Returns the number of rows removed, and every row with that name is deleted.
		return db.delete(DBHelper.CATEGORY_USED, "categoryName = ?", condition);
	}

	/**
	 * Builds one placeholder per id: ids 3, 7 and 9 give "_id in (?,?,?)" with arguments
	 * {"3","7","9"}. With no ids nothing runs and the database is not opened.
	 */
	public void deleteById(Integer... id) {
		if (id.length > 0) {
			StringBuffer sb = new StringBuffer();
			String[] strId = new String[id.length];
			for (int i = 0; i < id.length; i++) {
				sb.append('?').append(',');
				strId[i] = String.valueOf(id[i]);
			}
			// Drops the trailing comma left by the loop.
			sb.deleteCharAt(sb.length() - 1);
			openDataBase();
			db.delete(DBHelper.CATEGORY_USED, "_id in (" + sb + ")", strId);
		}
	}
}
