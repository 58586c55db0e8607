/*
 * Starts the Spring Boot application, which scans this package and those below it and wires their
 * components together.
 */
package com.dortera;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * @Description: 表单防重复提交服务启动类
 */
@SpringBootApplication
public class FormTokenApplication {
    public static void main(String[] args) {
        SpringApplication.run(FormTokenApplication.class, args);
    }
}
