/*
 * Starts the module as a Spring Boot application: main hands this class and the command-line
 * arguments to SpringApplication.run.
 */
package com.valdanix.culvt.data;

import com.valdanix.common.VortexApplication;

import org.springframework.boot.SpringApplication;

@VortexApplication
public class CulvtDadaApplication {

    public static void main(String[] args) {
        SpringApplication.run(CulvtDadaApplication.class,args);
    }
}
