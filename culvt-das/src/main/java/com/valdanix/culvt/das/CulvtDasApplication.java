/*
 * Starts the Spring Boot context, scanning every component under com.valdanix, then takes the
 * Server bean from that context and starts it.
 */
package com.valdanix.culvt.das;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("com.valdanix")
public class CulvtDasApplication {

	public static void main(String[] args) {
		ApplicationContext ctx = SpringApplication.run(CulvtDasApplication.class, args);
		Server server = ctx.getBean(Server.class);
		server.start();
	}
}
