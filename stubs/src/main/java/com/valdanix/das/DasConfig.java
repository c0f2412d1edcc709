package com.valdanix.das;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Stand-in for the platform's DAS settings: the node id of this device access service, from the
 * setting das.node-id.
 */
@Component
public class DasConfig {
    @Value("${das.node-id:}")
    private String dasNodeId;

    public String getDasNodeId() {
        return dasNodeId;
    }
}
