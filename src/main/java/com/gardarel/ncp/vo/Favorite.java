/*
 * A serializable holder of five private fields; without accessors, only reflection or
 * serialization can reach them.
 */
package com.gardarel.ncp.vo;

import java.io.Serializable;

public class Favorite implements Serializable{
	private static final long serialVersionUID = -4370025345141090398L;
	private Long favid;
	private Long uerid;
	private Long objectid;
	private Integer favtype;
	private String objectitle;
}
