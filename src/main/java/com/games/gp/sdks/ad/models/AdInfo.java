/*
 * Holds one parsed ad_detail entry. GetChannel maps the stored name to a ChannelType afresh on
 * each call, since no channel is cached.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

/**
 * One ad_detail entry, "name_orderOrRate_maxTimes".
 */
public class AdInfo {

	private String name = "";
	private int orderOrRate; // 顺序或概率
	private int maxTimes; // 每天最大播放次数

	public void setName(String name) {
		this.name = name;
	}

	public int getOrderOrRate() {
		return orderOrRate;
	}

	public void setOrderOrRate(int orderOrRate) {
		this.orderOrRate = orderOrRate;
	}

	public int getMaxTimes() {
		return maxTimes;
	}

	public void setMaxTimes(int maxTimes) {
		this.maxTimes = maxTimes;
	}

	public ChannelType GetChannel() {
		return ChannelType.ParesType(name);
	}
}
