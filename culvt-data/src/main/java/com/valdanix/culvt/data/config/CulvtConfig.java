/*
 * Holds the device management service Spring injects and hands it out through getDms.
 */
package com.valdanix.culvt.data.config;

import com.valdanix.dms.IDeviceManageService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;

/**
 * 平台服务配置类
 */
@Configuration
public class CulvtConfig {

	@Autowired
	private IDeviceManageService dms;

	public IDeviceManageService getDms() {
		return dms;
	}
}
