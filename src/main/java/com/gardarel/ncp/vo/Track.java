/*
 * Pairs one logistics tracking message with its time, both kept as plain strings with no parsing
 * or ordering.
 */
package com.gardarel.ncp.vo;

/**
 * 订单物流跟踪
 */
public class Track {
    private String trackInfo;//物流跟踪详情
    private String trackTime;//物流跟踪时间

    public String getTrackTime() {
        return trackTime;
    }

    public void setTrackTime(String trackTime) {
        this.trackTime = trackTime;
    }

    public String getTrackInfo() {
        return trackInfo;
    }

    public void setTrackInfo(String trackInfo) {
        this.trackInfo = trackInfo;
    }
}
