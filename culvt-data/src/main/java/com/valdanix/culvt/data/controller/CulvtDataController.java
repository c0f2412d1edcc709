/*
 * Exposes HTTP endpoints for one device's parameter record: a POST saves it and a GET reads it
 * back, both handing off to ICulvtParamService. saveParams runs the body through validateOnSave
 * before calling addOrUpdate, and getByDeviceId rejects a blank ID before any lookup. Input
 * problems come back as Result failures instead of reaching the service.
 */
package com.valdanix.culvt.data.controller;

import com.google.common.base.Strings;
import com.valdanix.culvt.data.dto.CulvtParamDto;
import com.valdanix.culvt.data.service.ICulvtParamService;
import com.valdanix.dto.Result;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/device/data/culvt")
public class CulvtDataController {

    @Autowired
    ICulvtParamService culvtParamService;

    @RequestMapping(value = "/saveParams", method = RequestMethod.POST)
    @ResponseBody
    public Result<?> saveParams(@RequestBody CulvtParamDto culvtParamDto) {
        Result<?> result = validateOnSave(culvtParamDto);
        // validateOnSave builds its failure with code 1, so this matches exactly that case and
        // returns before anything is saved.
        if (1 == result.getRc()) {
            return result;
        }
        // addOrUpdate returns void, so this reply does not say whether the service inserted,
        // updated or only logged an error.
        culvtParamService.addOrUpdate(culvtParamDto);
        return Result.newSuccess();
    }

    private Result<?> validateOnSave(CulvtParamDto culvtParamDto) {
        String deviceId = culvtParamDto.getDeviceId();
        Short reportInterval = culvtParamDto.getReportInterval();
        // Messages are appended rather than returned early, so a body with an empty deviceId and a
        // null interval gets both texts back to back in one failure.
        StringBuffer errMsg = new StringBuffer();
        if (Strings.isNullOrEmpty(deviceId)) {
            errMsg.append("设备编码不能为空！");
        }
        // The entity stores the interval as a primitive short, and unboxing a null into its setter
        // would throw, so a missing interval has to be stopped here.
        if (reportInterval == null) {
            errMsg.append("上报间隔不能为空！");
        }
        if (errMsg.length() > 0) {
            return Result.newFaild(1, errMsg.toString());
        }
        return Result.newSuccess();
    }

    @RequestMapping(value = "/getParams", method = RequestMethod.GET)
    public Result<?> getByDeviceId(String deviceId) {
        if (Strings.isNullOrEmpty(deviceId)) {
            return Result.newFaild("参数错误：设备编码不能为空！");
        }
        // Besides reading the stored row, the service also sends a get-parameters command to the
        // device.
        CulvtParamDto culvtParamDto = culvtParamService.getByDeviceId(deviceId);
        // A missing row is reported as failure code 1 with the ID in the text, not as an empty
        // success.
        if (culvtParamDto == null) {
            return Result.newFaild(1, "no record found for deviceId[" + deviceId + "]");
        }
        return Result.newSuccess(culvtParamDto);
    }

}
