/*
 * Gives read access to a prebuilt category and area database shipped as the raw resource
 * R.raw.category. On first open the resource is copied byte for byte to DB_PATH/DB_NAME, and later
 * opens use that copy. Each query method opens the file through openDatabase and runs SQL against
 * b2b_category or b2b_area. It then maps the rows to Category or Area objects, or wraps the cursor
 * in a spinner adapter, and calls closeDatabase. The database field holds the handle only between
 * those two calls.
 */
package com.gardarel.ncp.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v4.widget.SimpleCursorAdapter;

import com.gardarel.ncp.R;
import com.gardarel.ncp.util.ObjectUtil;
import com.gardarel.ncp.vo.Area;
import com.gardarel.ncp.vo.Category;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

public class DBManager {  
    
    /**
     * Size of the copy buffer; each read fills at most this many bytes.
     */
    private final int BUFFER_SIZE = 400000;  
    public static final String DB_NAME = "category"; //保存的数据库文件名  
    public static final String PACKAGE_NAME = "com.gardarel.ncp";  
    /**
     * With the usual data directory "/data" this gives "/data/data/com.gardarel.ncp"; the file is
     * stored directly in it under DB_NAME.
     */
    public static final String DB_PATH = "/data"  
            + Environment.getDataDirectory().getAbsolutePath() + "/"  
            + PACKAGE_NAME; //在手机里存放数据库的位置  
      
    private SQLiteDatabase database;  
    private Context context;  
      
    public DBManager(Context context) {  
        this.context = context;  
    }  
      
    public void openDatabase() {  
        this.database = this.openDatabase(DB_PATH + "/"  
                + DB_NAME);  
    }  
  
    private SQLiteDatabase openDatabase(String dbfile) {  
  
        try {  
            // The copy runs only when the file is missing; an existing file is opened as it is,
            // even if the bundled resource differs.
            if (!(new File(dbfile).exists())) {//判断数据库文件是否存在，若不存在则执行导入，否则直接打开数据库  
                InputStream is = this.context.getResources().openRawResource(  
                        R.raw.category); //欲导入的数据库  
                FileOutputStream fos = new FileOutputStream(dbfile);  
                byte[] buffer = new byte[BUFFER_SIZE];  
                int count = 0;  
                // read returns -1 at the end of the stream, which ends the loop.
                while ((count = is.read(buffer)) > 0) {  
                    fos.write(buffer, 0, count);  
                }  
                   
                fos.close(); 
                is.close();
            }  
              
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			return db;
        } catch (FileNotFoundException e) {  
        	ObjectUtil.writeLog("Database", "File not found");
            e.printStackTrace();  
        } catch (IOException e) {  
        	ObjectUtil.writeLog("Database", "IO exception");
            e.printStackTrace();  
        }  
        // Reached only after a copy or open error has been logged; the public openDatabase then
        // stores null in database.
        return null;  
          
    }

    /**
     * Returns the active children (STATUS 1, MODULEID 0) of parentId in CATDIR order, with name,
     * id and icon. When nothing matches the result is an empty list, not null.
     */
    public List<Category> getCategory(int parentId) {
		this.openDatabase();
		
		Cursor cur = this.database.rawQuery("select CATNAME,CATID,icon from b2b_category where " +
			"STATUS = 1 and PARENTID = ? and MODULEID = 0 order by CATDIR", 
			new String[]{parentId + ""});
		
	    List<Category> lCa = new LinkedList<Category>();
		if(cur.getCount() > 0 && cur.moveToFirst()) {
			do {
				Category ca = new Category();
				ca.setCategoryName(cur.getString(cur.getColumnIndex("CATNAME")));
				ca.setCategoryId(cur.getInt(cur.getColumnIndex("CATID")));
				ca.setCategoryImgUrl(cur.getString(cur.getColumnIndex("icon")));
				lCa.add(ca);
			}while(cur.moveToNext());
		}
		cur.close();
		
		this.closeDatabase();
		return lCa;
	}

	/**
	 * Takes ids as one comma-separated string: "12, 15,20" splits and trims to {"12","15","20"}
	 * and gives "catid in(?,?,?)". Input that ObjectUtil.isNotEmpty rejects returns null without
	 * opening the database. Icons are not read here.
	 */
	public List<Category> getCategory(String catids) {
		List<Category> lCa = null;
		if(ObjectUtil.isNotEmpty(catids)) {
			this.openDatabase();
			
			// 逗号分隔的id逐个绑定为参数
			String[] ids = catids.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ids[i].trim();
				if (i > 0) {
					placeholders.append(',');
				}
				placeholders.append('?');
			}
			
			Cursor cur = this.database.rawQuery("select CATNAME,CATID from b2b_category where " +
				"STATUS = 1 and catid in("+placeholders+") and MODULEID = 0 order by CATDIR", 
				ids);
			
			lCa = new LinkedList<Category>();
			if(cur.getCount() > 0 && cur.moveToFirst()) {
				do {
					Category ca = new Category();
					ca.setCategoryName(cur.getString(cur.getColumnIndex("CATNAME")));
					ca.setCategoryId(cur.getInt(cur.getColumnIndex("CATID")));
					lCa.add(ca);
				}while(cur.moveToNext());
			}
			
			cur.close();
			this.closeDatabase();
		}
		
		return lCa;
	}

	/**
	 * Works like getCategory(int) but also sets each category's description to the names of up to
	 * three of its own active children. Each name is followed by a tab, as in "Apples\tPears\t".
	 * This costs one extra query per parent row, run while the outer cursor is still open.
	 */
	public List<Category> getCategory2(int parentId) {
		this.openDatabase();
		
		Cursor cur = this.database.rawQuery("select CATNAME,CATID,icon from b2b_category where " +
			"STATUS = 1 and PARENTID = ? and MODULEID = 0 order by CATDIR", 
			new String[]{parentId + ""});
		
	    List<Category> lCa = null;
		if(cur != null) {
			lCa = new LinkedList<Category>();
			if(cur.moveToFirst()) {
				do {
					Category ca = new Category();
					int id = cur.getInt(cur.getColumnIndex("CATID"));
					ca.setCategoryName(cur.getString(cur.getColumnIndex("CATNAME")));
					ca.setCategoryImgUrl(cur.getString(cur.getColumnIndex("icon")));
					ca.setCategoryId(id);
					// id is an int read from the table, so it is concatenated into the SQL rather
					// than bound.
					Cursor cur2 = this.database.rawQuery("select CATNAME from b2b_category where " +
							"STATUS = 1 and PARENTID = "+id+" and MODULEID = 0 order by CATDIR limit 3", 
							null);
					String desc = "";
					if(cur2 != null) {
						if(cur2.moveToFirst()) {
							do {
								desc += cur2.getString(cur2.getColumnIndex("CATNAME")) + "\t";
							}while(cur2.moveToNext());
						}
						ca.setCategoryDesc(desc);
						cur2.close();
					}
					
					lCa.add(ca);
				}while(cur.moveToNext());
			}
			cur.close();
		}
		
		this.closeDatabase();
		return lCa;
	}
    
	/**
	 * CATID is aliased as _id because SimpleCursorAdapter needs an _id column. With no rows the
	 * cursor is closed and null is returned; otherwise the returned adapter holds the open cursor.
	 */
	public SimpleCursorAdapter getListByParentCode(Context context, String parentCode) {
		this.openDatabase();
		
		SimpleCursorAdapter list = null;
		
		Cursor cursor = this.database.rawQuery("select CATID as _id,CATNAME from b2b_category where " +
				"STATUS = 1 and PARENTID = ? and MODULEID = 0 order by CATDIR", new String[] { parentCode });
		
		if(cursor.getCount()!=0) {
			list = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item,
					cursor, new String[] { "CATNAME" }, new int[] { android.R.id.text1 });
	        list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			cursor.close();
		}
		
		this.closeDatabase();
		return list;
	}
	
	/**
	 * Follows the same pattern as getListByParentCode, but lists the areas under parentId in
	 * LISTORDER order and returns null when there are none.
	 */
	public SimpleCursorAdapter getAreaListByParentId(Context context, String parentId) {
		this.openDatabase();
		SimpleCursorAdapter list = null;
		Cursor cursor = this.database.rawQuery("select AREAID as _id, " +
				"AREANAME from b2b_area where PARENTID = ? order by LISTORDER", 
				new String[] { parentId });

		if (cursor.getCount() != 0) {
			list = new SimpleCursorAdapter(context, android.R.layout.simple_spinner_item,
					cursor, new String[] { "AREANAME" }, new int[] { android.R.id.text1 });
	        list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		} else {
			cursor.close();
		}
		
		this.closeDatabase();
		return list;
	}
	
	/**
	 * parentId is bound as text, while area ids are read back as strings.
	 */
	public List<Area> getAreaList(int parentId) {
		this.openDatabase();
		Cursor cur = this.database.rawQuery("select AREAID, AREANAME from b2b_area where " +
			"PARENTID = ? order by LISTORDER", 
			new String[]{parentId + ""});
		
	    List<Area> areaList = null;
		if(cur != null) {
			areaList = new LinkedList<Area>();
			if(cur.moveToFirst()) {
				do {
					Area a = new Area();
					a.setAreaId(cur.getString(cur.getColumnIndex("AREAID")));
					a.setAreaName(cur.getString(cur.getColumnIndex("AREANAME")));
					areaList.add(a);
				}while(cur.moveToNext());
			}
		}
		cur.close();
		
		this.closeDatabase();
		return areaList;
	}

	/**
	 * Looks up one area by AREAID. The loop keeps overwriting a, so with duplicate ids the last
	 * row wins, and with no match the result is null.
	 */
	public Area getArea(String id) {
		this.openDatabase();
		Cursor cur = this.database.rawQuery("select AREAID, AREANAME,parentid from b2b_area where areaid = ? ", 
			new String[]{id + ""});
		
		Area a = null;
		if(cur != null && cur.moveToFirst()) {
			do {
				a = new Area();
				a.setAreaId(cur.getString(cur.getColumnIndex("AREAID")));
				a.setAreaName(cur.getString(cur.getColumnIndex("AREANAME")));
				a.setParentid(cur.getString(cur.getColumnIndex("PARENTID")));
			}while(cur.moveToNext());
		}
		cur.close();
		
		this.closeDatabase();
		return a;
	}
    
    /**
     * Closes the handle from the latest openDatabase, so openDatabase must have run first.
     */
    public void closeDatabase() {  
        this.database.close();  
    }  
}
