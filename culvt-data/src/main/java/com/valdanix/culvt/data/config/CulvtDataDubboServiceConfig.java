package com.valdanix.culvt.data.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * dubbo配置类
 */
@Configuration
@ImportResource({"classpath:dubbo-provider.xml"})
public class CulvtDataDubboServiceConfig {
}
