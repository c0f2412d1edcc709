/*
 * Runs the culvert data service on an in-memory H2 database with the bus and device management
 * mocked. It drives the service through its HTTP endpoints, its bus listener and a Dubbo
 * reference. Saving settings stores them and sends a set-params command to the device, and reading
 * them returns the stored row and asks the device for its own. Rows stay in the database for the
 * whole run, so each test uses its own device id.
 */
package com.valdanix.culvt.data.service.impl;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoInteractions;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.valdanix.common.service.AbstractMessageListener;
import com.valdanix.common.service.ISubscribePublishService;
import com.valdanix.culvt.data.CulvtDadaApplication;
import com.valdanix.culvt.data.dao.ICulvtParamDao;
import com.valdanix.culvt.data.dto.CulvtParamDto;
import com.valdanix.culvt.data.entity.CulvtParam;
import com.valdanix.culvt.data.service.ICulvtParamService;
import com.valdanix.das.msg.DeviceDataMsg;
import com.valdanix.das.msg.IMsg;
import com.valdanix.das.pojo.CacheMsgWrap;
import com.valdanix.dms.DmsTopics;
import com.valdanix.dms.IDeviceManageService;

import java.util.List;

import org.apache.dubbo.config.ReferenceConfig;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.boot.test.mock.mockito.MockReset;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * The fixed Dubbo port is the one dubboConsumerGetsTheRecord connects to directly.
 */
@SpringBootTest(classes = CulvtDadaApplication.class,
        properties = {"spring.datasource.url=jdbc:h2:mem:culvt", "dubbo.protocol.port=20990"})
@AutoConfigureMockMvc
class CulvtDataTest {

    /** The Redis bus and device management stand-ins are replaced, so that no test needs Redis. */
    @MockBean(reset = MockReset.NONE)
    ISubscribePublishService sps;

    // Reset after each test, so counts such as times(2) cover only the calls of one test.
    @MockBean
    IDeviceManageService dms;

    @Autowired
    MockMvc mvc;

    @Autowired
    CulvtParamServiceImpl service;

    @Autowired
    ICulvtParamDao dao;

    // Leaves the four prefix and suffix texts null.
    static CulvtParamDto params(String deviceId, int reportInterval, String userId) {
        CulvtParamDto dto = new CulvtParamDto();
        dto.setDeviceType("CULVT");
        dto.setDeviceId(deviceId);
        dto.setReportInterval((short) reportInterval);
        dto.setSensorDeviation(0.5f);
        dto.setWaterRemind(1.2f);
        dto.setWaterAlarm(1.8f);
        dto.setNoWaterContent("无水");
        dto.setUserId(userId);
        return dto;
    }

    // Posts the DTO as JSON written by fastjson; the JSON reply carries rc, 0 on success and 1 on
    // failure, and a msg.
    ResultActions save(Object body) throws Exception {
        return mvc.perform(post("/device/data/culvt/saveParams").contentType(MediaType.APPLICATION_JSON)
                .content(JSON.toJSONString(body)));
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void listensToCulvertDevicesAndReadsWhatDasPublishes(CapturedOutput out) {
        // The service subscribes once, at context start, to the culvert devices' topic; sps still
        // holds that recorded call because it is not reset between tests.
        String topic = DmsTopics.getTopicByDeviceType("CULVT");
        ArgumentCaptor<AbstractMessageListener> listener = ArgumentCaptor.forClass(AbstractMessageListener.class);
        verify(sps).subscribeMessage(listener.capture(), eq(List.of(topic)));

        // The listener is the service itself, and it gets the message as the JSON of a
        // CacheMsgWrap.
        DeviceDataMsg report = new DeviceDataMsg();
        report.setMsgCode("128");
        report.setSourceDeviceType("CULVT");
        report.setSourceDeviceId("D001");
        report.put("WaterLevel", 1.5f);
        ((CulvtParamServiceImpl) listener.getValue()).handleMessage(topic, JSON.toJSONString(new CacheMsgWrap(report)));
        // A report with code 128 is only logged as not processed, with the device and params in
        // the log line.
        assertThat(out).contains("will not process msg").contains("CULVT/D001").contains("WaterLevel=1.5");
    }

    @Test
    void saveParamsAddsThenUpdatesTheRecordAndSendsTheSettings() throws Exception {
        // The first save for S001 adds a row recording u1 as creator and a create time.
        save(params("S001", 60, "u1")).andExpect(jsonPath("$.rc").value(0));
        CulvtParam added = dao.getByDeviceId("S001");
        assertThat(added.getReportInterval()).isEqualTo((short) 60);
        assertThat(added.getCreateUserId()).isEqualTo("u1");
        assertThat(added.getCreateTime()).isPositive();

        // The second save for the same device updates that row in place, keeping its id, and
        // records u2 as updater.
        save(params("S001", 30, "u2")).andExpect(jsonPath("$.rc").value(0));
        CulvtParam updated = dao.getByDeviceId("S001");
        assertThat(updated.getId()).isEqualTo(added.getId());
        assertThat(updated.getReportInterval()).isEqualTo((short) 30);
        assertThat(updated.getUpdateUserId()).isEqualTo("u2");

        // Each save sends one command, 0x86 = 134, to the device; getValue gives the last one,
        // which carries the new interval 30.
        ArgumentCaptor<IMsg> sent = ArgumentCaptor.forClass(IMsg.class);
        verify(dms, times(2)).sendMsg(sent.capture());
        IMsg last = sent.getValue();
        assertThat(last.getMsgCode()).isEqualTo(String.valueOf(0x86));
        assertThat(last.getTargetDeviceId()).isEqualTo("S001");
        assertThat(last.get("ReportInterval")).isEqualTo((short) 30);
        assertThat(last.get("NoWaterContent")).isEqualTo("无水");
    }

    @Test
    void saveParamsAnswersNoSuccessWhenRefusedOrNotSaved() throws Exception {
        // Both checks run and their messages are joined, device id first, and a refused request
        // sends nothing to the device.
        save(new CulvtParamDto()).andExpect(jsonPath("$.rc").value(1))
                .andExpect(jsonPath("$.msg").value("设备编码不能为空！上报间隔不能为空！"));
        verifyNoInteractions(dms);

        // The database refuses the 300-character text, the exception comes out of perform, and no
        // row for F001 is left.
        CulvtParamDto tooLong = params("F001", 60, "u1");
        tooLong.setNoWaterContent("x".repeat(300));
        assertThatThrownBy(() -> save(tooLong)).hasMessageContaining("DataIntegrityViolationException");
        assertThat(dao.getByDeviceId("F001")).isNull();
    }

    @Test
    void getParamsAnswersTheSettingsAndAsksTheDeviceForItsOwn() throws Exception {
        // The verify below matches only the 0x88 = 136 request that getParams sends to the device,
        // whatever else was sent.
        service.addOrUpdate(params("G001", 60, "u1"));
        mvc.perform(get("/device/data/culvt/getParams").param("deviceId", "G001"))
                .andExpect(jsonPath("$.rc").value(0))
                .andExpect(jsonPath("$.data.reportInterval").value(60))
                .andExpect(jsonPath("$.data.noWaterContent").value("无水"));
        verify(dms).sendMsg(argThat(msg -> String.valueOf(0x88).equals(msg.getMsgCode())
                && "G001".equals(msg.getTargetDeviceId())));

        // An empty device id and an id with no row both answer rc 1.
        mvc.perform(get("/device/data/culvt/getParams").param("deviceId", "")).andExpect(jsonPath("$.rc").value(1));
        mvc.perform(get("/device/data/culvt/getParams").param("deviceId", "G999")).andExpect(jsonPath("$.rc").value(1));
    }

    @Test
    void dubboConsumerGetsTheRecord() {
        service.addOrUpdate(params("B001", 45, "u1"));
        // A direct URL to the test's Dubbo port bypasses any registry, so the call reaches this
        // context's service and returns the DTO over the wire.
        ReferenceConfig<ICulvtParamService> reference = new ReferenceConfig<>();
        reference.setInterface(ICulvtParamService.class);
        reference.setUrl("dubbo://localhost:20990");
        assertThat(reference.get().getByDeviceId("B001").getReportInterval()).isEqualTo((short) 45);
    }
}
