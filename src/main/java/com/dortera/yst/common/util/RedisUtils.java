/*
 * Wraps Spring's string-only Redis template to read a key, write one with a time-to-live in
 * seconds, and remove one.
 */
package com.dortera.yst.common.util;

import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Component;

/**
 * @Description: Redis 工具类
 */
@Component
public class RedisUtils {
    @Autowired
    private StringRedisTemplate redisTemplate;

    /*获取缓存,不存在时返回 null*/
    public Object get(String key) {
        return redisTemplate.opsForValue().get(key);
    }

    /*放入缓存并设置过期时间(秒)*/
    public void set(String key, String value, long time) {
        redisTemplate.opsForValue().set(key, value, time, TimeUnit.SECONDS);
    }

    /*删除缓存,返回是否删除了该键*/
    public boolean del(String key) {
        // The template's delete result is a Boolean that can be null, such as inside a pipeline or
        // transaction; comparing it with TRUE turns null into false.
        return Boolean.TRUE.equals(redisTemplate.delete(key));
    }
}
