/*
 * Stores per-device parameter records and pushes them to devices as commands through the device
 * manager taken from CulvtConfig. At startup init takes that device manager and subscribes this
 * listener to the topic for device type CULVT, and dispose drops the subscription on shutdown.
 * Saving goes through addOrUpdate, which first sends a set-parameters command built from the
 * request and then hands off to add or update, which each re-check the input and re-read the row.
 * Reading a record also sends a get-parameters command, and incoming messages are parsed and
 * sorted by code in handleMessage.
 */
package com.valdanix.culvt.data.service.impl;

import com.alibaba.fastjson.JSON;
import com.valdanix.common.service.AbstractMessageListener;
import com.valdanix.common.service.ISubscribePublishService;
import com.valdanix.culvt.common.protocol.MsgCodes;
import com.valdanix.culvt.data.config.CulvtConfig;
import com.valdanix.culvt.data.dao.ICulvtParamDao;
import com.valdanix.culvt.data.dto.CulvtParamDto;
import com.valdanix.culvt.data.entity.CulvtParam;
import com.valdanix.culvt.data.service.ICulvtParamService;
import com.valdanix.das.msg.DeviceMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.DmsTopics;
import com.valdanix.dms.IDeviceManageService;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Service
public class CulvtParamServiceImpl extends AbstractMessageListener implements ICulvtParamService {

	private static final Logger LOG = LoggerFactory.getLogger(CulvtParamServiceImpl.class);

	@Autowired
	private ICulvtParamDao culvtParamDao;

	@Autowired
	private CulvtConfig culvtConfig;

	@Autowired
	private ISubscribePublishService sps;

	/**
	 * Not injected; filled in init from CulvtConfig, so it is null until the post-construct step
	 * has run, and sending a command before then would throw.
	 */
	private IDeviceManageService dms;

	@PostConstruct
	private void init() {
		this.dms = culvtConfig.getDms();

		// A single topic, derived from the fixed device type CULVT.
		List<String> topics = Collections.singletonList(DmsTopics.getTopicByDeviceType("CULVT"));
		this.sps.subscribeMessage(this, topics);
		LOG.info("subscribe DeviceMessage.  topics: {}", topics);
	}

	@PreDestroy
	private void dispose() {
		// Runs on shutdown to undo the subscription made in init.
		this.sps.unsubscribeMessage(this, null);
		LOG.info("unsubscribe DeviceMessage");
	}

	public void add(CulvtParamDto culvtParamDto) {
		if (culvtParamDto == null) {
			LOG.error("add. input param record is null");
			return;
		}
		String deviceId = culvtParamDto.getDeviceId();
		if (StringUtils.isEmpty(deviceId)) {
			LOG.error("add. device code is empty");
			return;
		}
		// Refuses to insert a second row for a device that already has one; the caller gets no
		// signal beyond the log line.
		CulvtParam culvtParam = culvtParamDao.getByDeviceId(deviceId);
		if (culvtParam != null) {
			LOG.error("add. code[{}] already existed", deviceId);
			return;
		}
		culvtParam = new CulvtParam();
		// Copies the properties that match by name, then sets the operator fields explicitly;
		// createTime is epoch milliseconds from the current clock.
		BeanUtils.copyProperties(culvtParamDto, culvtParam);
		culvtParam.setUserId(culvtParamDto.getUserId());
		culvtParam.setCreateUserId(culvtParamDto.getUserId());
		culvtParam.setCreateTime(new Date().getTime());
		culvtParamDao.saveAndFlush(culvtParam);
	}

	@Override
	@Transactional(readOnly = true)
	public CulvtParamDto getByDeviceId(String deviceId) {
		CulvtParam culvtParam = culvtParamDao.getByDeviceId(deviceId);
		if (culvtParam == null) {
			String msg = String.format("get. no record found for code[%s]", deviceId);
			LOG.error(msg);
			// A missing row is signalled by null, not by an exception; the controller turns it
			// into its not-found failure.
			return null;
		}
		CulvtParamDto culvtParamDto = new CulvtParamDto();
		// The get-parameters command goes out before the reply is built, but the returned DTO
		// comes from the stored row, not from any answer the device sends.
		getParamCmd(culvtParam);

		BeanUtils.copyProperties(culvtParam, culvtParamDto);
		return culvtParamDto;
	}

	public void update(CulvtParamDto culvtParamDto) {
		if (culvtParamDto == null) {
			LOG.error("update. input param record is null");
			return;
		}

		String deviceId = culvtParamDto.getDeviceId();
		if (StringUtils.isEmpty(deviceId)) {
			LOG.error("update. device code is empty");
			return;
		}

		CulvtParam culvtParam = culvtParamDao.getByDeviceId(deviceId);
		if (culvtParam == null) {
			LOG.error("update. no record found for code[{}]", deviceId);
			return;
		}
		// Overwrites every setting from the DTO, including nulls in the text fields; deviceId and
		// userId keep their stored values.
		culvtParam.setDeviceType(culvtParamDto.getDeviceType());
		culvtParam.setReportInterval(culvtParamDto.getReportInterval());
		culvtParam.setSensorDeviation(culvtParamDto.getSensorDeviation());
		culvtParam.setWaterRemind(culvtParamDto.getWaterRemind());
		culvtParam.setWaterAlarm(culvtParamDto.getWaterAlarm());
		culvtParam.setNoWaterContent(culvtParamDto.getNoWaterContent());
		culvtParam.setRemindPrefixContent(culvtParamDto.getRemindPrefixContent());
		culvtParam.setRemindSuffixContent(culvtParamDto.getRemindSuffixContent());
		culvtParam.setAlarmPrefixContent(culvtParamDto.getAlarmPrefixContent());
		culvtParam.setAlarmSuffixContent(culvtParamDto.getAlarmSuffixContent());
		// Only the update audit fields change here; createUserId and createTime keep their
		// original values.
		culvtParam.setUpdateUserId(culvtParamDto.getUserId());
		culvtParam.setUpdateTime(new Date().getTime());
		culvtParamDao.saveAndFlush(culvtParam);
	}

	@Override
	public void addOrUpdate(CulvtParamDto culvtParamDto) {
		if (culvtParamDto == null) {
			LOG.error("addOrUpdate. input param record is null");
			return;
		}

		String deviceId = culvtParamDto.getDeviceId();
		if (StringUtils.isEmpty(deviceId)) {
			LOG.error("addOrUpdate. device code is empty");
			return;
		}

		try {


			CulvtParam culvtParam = culvtParamDao.getByDeviceId(deviceId);
			if (culvtParam == null) { //新增记录
				LOG.info("addOrUpdate. will add this record");
				// A separate, unsaved object is built only to carry the command; add later copies
				// the DTO again into the row it saves.
				culvtParam = new CulvtParam();

                culvtParam.setDeviceType(culvtParamDto.getDeviceType());
                culvtParam.setDeviceId(culvtParamDto.getDeviceId());
                culvtParam.setReportInterval(culvtParamDto.getReportInterval());
                culvtParam.setSensorDeviation(culvtParamDto.getSensorDeviation());
                culvtParam.setWaterRemind(culvtParamDto.getWaterRemind());
                culvtParam.setWaterAlarm(culvtParamDto.getWaterAlarm());
                culvtParam.setNoWaterContent(culvtParamDto.getNoWaterContent());
                culvtParam.setRemindPrefixContent(culvtParamDto.getRemindPrefixContent());
                culvtParam.setRemindSuffixContent(culvtParamDto.getRemindSuffixContent());
                culvtParam.setAlarmPrefixContent(culvtParamDto.getAlarmPrefixContent());
                culvtParam.setAlarmSuffixContent(culvtParamDto.getAlarmSuffixContent());

                // The command is sent before anything is saved, so if sending throws, the row is
                // neither added nor changed.
                onSendSetParamCmd(culvtParam);

                // add repeats the null, empty-ID and lookup checks instead of reusing the row
                // found above.
                add(culvtParamDto);
			} else {  //更新记录
				LOG.info("addOrUpdate. will update this record");
                // The row fetched above is replaced by a fresh object, so the command carries only
                // request values, never stored ones; update re-reads the row itself.
                culvtParam = new CulvtParam();

                culvtParam.setDeviceType(culvtParamDto.getDeviceType());
                culvtParam.setDeviceId(culvtParamDto.getDeviceId());
                culvtParam.setReportInterval(culvtParamDto.getReportInterval());
                culvtParam.setSensorDeviation(culvtParamDto.getSensorDeviation());
                culvtParam.setWaterRemind(culvtParamDto.getWaterRemind());
                culvtParam.setWaterAlarm(culvtParamDto.getWaterAlarm());
                culvtParam.setNoWaterContent(culvtParamDto.getNoWaterContent());
                culvtParam.setRemindPrefixContent(culvtParamDto.getRemindPrefixContent());
                culvtParam.setRemindSuffixContent(culvtParamDto.getRemindSuffixContent());
                culvtParam.setAlarmPrefixContent(culvtParamDto.getAlarmPrefixContent());
                culvtParam.setAlarmSuffixContent(culvtParamDto.getAlarmSuffixContent());

                onSendSetParamCmd(culvtParam);

                update(culvtParamDto);
			}

		} catch (Exception e) {
			// Prints the trace and rethrows the same exception, so callers such as the controller
			// still see it.
			e.printStackTrace();
			throw e;
		}
	}

	protected void handleMessage(String topic, String jsonMsg) {
		LOG.info("received published msg.  topic:{}\n{}", topic, jsonMsg);

		// Messages arrive as JSON wrapping a device message; a null wrapper or a null inner
		// message ends processing with a log entry.
		CacheMsgWrap wrap = JSON.parseObject(jsonMsg, CacheMsgWrap.class);
		if (wrap == null) {
			LOG.error("received msg is not CacheMsgWrap type");
			return;
		}

		IMsg msg = wrap.getMsg();
		if (msg == null) {
			LOG.error("received DeviceMessage is null");
			return;
		}

		// The message code is turned back into an int so it can be matched against the MsgCodes
		// constants used when sending.
		int msgCode = Integer.valueOf(msg.getMsgCode());

		switch (msgCode) {
			// Set and get messages are recognised, but nothing is done with them here; every other
			// code is only logged.
			case MsgCodes.SET_PARAMS: //设置参数命令
				break;
			case MsgCodes.GET_PARAMS: //获取参数命令
				break;
			default:
				LOG.info("will not process msg\n{} ", msg);
				break;
		}
	}

	/**
	 * 下发设置参数命令
	 */
	void onSendSetParamCmd(CulvtParam param) {
		// Addressed by the parameter object's device type and ID; each setting goes under its own
		// key, and userId is not sent.
		DeviceMsg msg = DeviceMsg.newMsgFromCloud(String.valueOf(MsgCodes.SET_PARAMS), param.getDeviceType(), param.getDeviceId());
		msg.put("ReportInterval", param.getReportInterval());
		msg.put("SensorDeviation", param.getSensorDeviation());
		msg.put("WaterRemind", param.getWaterRemind());
		msg.put("WaterAlarm", param.getWaterAlarm());
		msg.put("NoWaterContent", param.getNoWaterContent());
		msg.put("RemindPrefixContent", param.getRemindPrefixContent());
		msg.put("RemindSuffixContent", param.getRemindSuffixContent());
		msg.put("AlarmPrefixContent", param.getAlarmPrefixContent());
		msg.put("AlarmSuffixContent", param.getAlarmSuffixContent());

		dms.sendMsg(msg);
	}

	/**
	 * 下发获取参数命令
	 */
	void getParamCmd(CulvtParam param) {
		// Carries only the address and the get-parameters code, with no payload.
		DeviceMsg msg = DeviceMsg.newMsgFromCloud(String.valueOf(MsgCodes.GET_PARAMS), param.getDeviceType(), param.getDeviceId());

		dms.sendMsg(msg);
	}
}
