/*
 * Saves or reads a device's settings by device id, also over Dubbo.
 */
package com.valdanix.culvt.data.service;

import com.valdanix.culvt.data.dto.CulvtParamDto;

public interface ICulvtParamService {
	void addOrUpdate(CulvtParamDto culvtParamDto);

	CulvtParamDto getByDeviceId(String deviceId);
}
