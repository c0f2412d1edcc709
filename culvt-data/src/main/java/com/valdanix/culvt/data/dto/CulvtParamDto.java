/*
 * Carries one culvert device's settings between the web API, the service and Dubbo callers: report
 * interval, sensor offset, two water thresholds and five display texts, plus the device and the
 * user who saves them. Saving sends these settings to the device in a set-params command. It is
 * Serializable because the Dubbo reference in the data test receives it from the service.
 */
package com.valdanix.culvt.data.dto;

import java.io.Serializable;

public class CulvtParamDto implements Serializable {
	private static final long serialVersionUID = 1L;

	private String deviceType;
	private String deviceId;
	/**
	 * A Short, so a missing interval stays null; the data test's empty DTO is refused with the
	 * interval-missing message.
	 */
	private Short reportInterval; //上报间隔
	/**
	 * The floats are primitives, so a request that leaves them out gives 0, not null.
	 */
	private float sensorDeviation; //传感器安装偏差
	private float waterRemind; //蓄水提醒阈值
	private float waterAlarm; //蓄水告警阈值
	/**
	 * The texts stay null when not sent; params() in the data test leaves all of them but this one
	 * null.
	 */
	private String noWaterContent; //水位值为0 内容
	private String remindPrefixContent; //蓄水提醒内容前缀
	private String remindSuffixContent; //蓄水提醒内容后缀
	private String alarmPrefixContent; //蓄水告警内容前缀
	private String alarmSuffixContent; //蓄水告警内容后缀
	/**
	 * Recorded as the creating user on the first save for a device and as the updating user on
	 * later saves, as the data test checks.
	 */
	private String userId; //操作人

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public Short getReportInterval() {
		return reportInterval;
	}

	public void setReportInterval(Short reportInterval) {
		this.reportInterval = reportInterval;
	}

	public float getSensorDeviation() {
		return sensorDeviation;
	}

	public void setSensorDeviation(float sensorDeviation) {
		this.sensorDeviation = sensorDeviation;
	}

	public float getWaterRemind() {
		return waterRemind;
	}

	public void setWaterRemind(float waterRemind) {
		this.waterRemind = waterRemind;
	}

	public float getWaterAlarm() {
		return waterAlarm;
	}

	public void setWaterAlarm(float waterAlarm) {
		this.waterAlarm = waterAlarm;
	}

	public String getNoWaterContent() {
		return noWaterContent;
	}

	public void setNoWaterContent(String noWaterContent) {
		this.noWaterContent = noWaterContent;
	}

	public String getRemindPrefixContent() {
		return remindPrefixContent;
	}

	public void setRemindPrefixContent(String remindPrefixContent) {
		this.remindPrefixContent = remindPrefixContent;
	}

	public String getRemindSuffixContent() {
		return remindSuffixContent;
	}

	public void setRemindSuffixContent(String remindSuffixContent) {
		this.remindSuffixContent = remindSuffixContent;
	}

	public String getAlarmPrefixContent() {
		return alarmPrefixContent;
	}

	public void setAlarmPrefixContent(String alarmPrefixContent) {
		this.alarmPrefixContent = alarmPrefixContent;
	}

	public String getAlarmSuffixContent() {
		return alarmSuffixContent;
	}

	public void setAlarmSuffixContent(String alarmSuffixContent) {
		this.alarmSuffixContent = alarmSuffixContent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
