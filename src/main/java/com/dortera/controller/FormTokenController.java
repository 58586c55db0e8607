/*
 * Issues one-time form tokens and exposes an endpoint that is guarded by them. A client fetches a
 * token and then sends it in the form-token header.
 */
package com.dortera.controller;

import com.dortera.annotation.FormToken;
import com.dortera.yst.common.util.RedisUtils;

import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/formToken")
public class FormTokenController {

    @Value("${tokenRedisUtil.expirationTime}")
    private Long time;

    @Autowired
    private RedisUtils redisUtil;

    @GetMapping(value = "/getFormToken")
    public String getFormToken() {
        String uuid = UUID.randomUUID().toString();
        // The key and the value are the same string, which the aspect's equality check requires;
        // the entry expires after the configured time.
        redisUtil.set(uuid, uuid, time);
        return uuid;
    }

    @GetMapping(value = "/test")
    @FormToken
    public void test(@RequestBody String string) {
        System.out.println(string);
    }
}
