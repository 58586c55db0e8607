/*
 * Tests the form-token flow end to end against a live Redis. A token is fetched, then sent in the
 * form-token header with a request to /formToken/test. The request body should appear in captured
 * standard output only when the submission is admitted. Direct Redis reads check the stored state,
 * and a spied RedisUtils lets one test simulate a competing submission.
 */
package com.dortera.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.doAnswer;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.common.util.RedisUtils;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * @Description: 表单token 接口测试,使用本机 Redis(localhost:6379)
 */
@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class FormTokenControllerTest {
    @Autowired
    private MockMvc mvc;
    @Autowired
    private StringRedisTemplate redis;
    @SpyBean
    private RedisUtils redisUtil;

    /**
     * The response body is the token itself, which the first test then uses as a Redis key.
     */
    private String getFormToken() throws Exception {
        return mvc.perform(get("/formToken/getFormToken")).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    private MockHttpServletRequestBuilder submit(String body) {
        return get("/formToken/test").content(body);
    }

    /*请求被切面拒绝,返回异常信息*/
    private String refused(MockHttpServletRequestBuilder request) {
        // The handler's failure reaches the caller wrapped by perform, so its cause must be the
        // BusinessException whose message is returned.
        Throwable cause = assertThrows(Exception.class, () -> mvc.perform(request)).getCause();
        assertInstanceOf(BusinessException.class, cause);
        return cause.getMessage();
    }

    @Test
    void getFormTokenStoresTokenWithExpiry() throws Exception {
        String token = getFormToken();
        assertEquals(token, redis.opsForValue().get(token));
        // getExpire gives the seconds left, or a negative value when the key has no expiry or is
        // missing, so a positive result proves a TTL was set.
        assertTrue(redis.getExpire(token) > 0);
    }

    @Test
    void tokenAdmitsOneSubmission(CapturedOutput output) throws Exception {
        String token = getFormToken();
        mvc.perform(submit("first submission").header("form-token", token)).andExpect(status().isOk());
        assertTrue(output.getOut().contains("first submission"));
        // Admission consumes the token, so presenting it again must be refused and its body never
        // printed.
        assertFalse(redis.hasKey(token));
        assertEquals("表单token已过期或不存在！", refused(submit("second submission").header("form-token", token)));
        assertFalse(output.getOut().contains("second submission"));
    }

    @Test
    void concurrentSubmissionWithSameTokenIsRefused(CapturedOutput output) throws Exception {
        String token = getFormToken();
        /*另一提交在本次读取之后先删除了Token*/
        doAnswer(call -> {
            // The real read still finds the token, so the refusal shows admission does not rest on
            // that read alone once the key has vanished.
            Object result = call.callRealMethod();
            redis.delete(token);
            return result;
        }).when(redisUtil).get(token);
        assertEquals("表单token已过期或不存在！", refused(submit("late submission").header("form-token", token)));
        assertFalse(output.getOut().contains("late submission"));
    }

    @Test
    void missingOrForeignTokenIsRefused(CapturedOutput output) {
        assertEquals("表单token不能为空！", refused(submit("no header")));
        String token = UUID.randomUUID().toString();
        // The key exists but its value differs from its name, while issued tokens store themselves
        // as value, so it must be refused like an absent token.
        redis.opsForValue().set(token, "other");
        try {
            assertEquals("表单token已过期或不存在！", refused(submit("foreign").header("form-token", token)));
        } finally {
            // Deleting in finally keeps the stray key out of the shared Redis even when the
            // assertion fails.
            redis.delete(token);
        }
        // Neither refused body may reach the output, showing the handler never ran.
        assertFalse(output.getOut().contains("no header") || output.getOut().contains("foreign"));
    }
}
