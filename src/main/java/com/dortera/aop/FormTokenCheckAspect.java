/*
 * Guards every method marked with FormToken so that each form token can authorise only one call.
 * Around advice reads the "form-token" header from the request bound to the current thread. It
 * rejects the call unless Redis holds that token under its own name. It then deletes the key
 * before letting the method run. The token is consumed even if the target method later fails.
 */
package com.dortera.aop;

import com.dortera.yst.common.exception.BusinessException;
import com.dortera.yst.common.util.RedisUtils;

import java.util.Objects;

import javax.servlet.http.HttpServletRequest;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description: 表单重复提交校验AOP切面
 */
@Aspect
@Component
public class FormTokenCheckAspect {
    private static final Logger log = LoggerFactory.getLogger(FormTokenCheckAspect.class);

    /*Redis 工具类*/
    @Autowired
    private RedisUtils redisUtil;
    /*请求头中包含的Token名称*/
    private final String FORM_TOKEN_NAME = "form-token";

    /**
     * Matches methods that carry the FormToken annotation at runtime, which its RUNTIME retention
     * allows.
     */
    @Pointcut(value = "@annotation(com.dortera.annotation.FormToken)")
    public void getFormTokenCheck() {
    }

    @Around("getFormTokenCheck()")
    public Object formTokenCheck(ProceedingJoinPoint joinPoint) throws Throwable {
        /*从上下文获取requestAttributes*/
        RequestAttributes ra = RequestContextHolder.getRequestAttributes();
        ServletRequestAttributes sra = (ServletRequestAttributes) ra;
        /*从requestAttributes中获取request*/
        HttpServletRequest request = sra.getRequest();
        /*从请求头中获取的Token*/
        String formToken = request.getHeader(FORM_TOKEN_NAME);

        if (StringUtils.isEmpty(formToken)) throw new BusinessException("表单token不能为空！");
        log.info("校验 formToken:{}", formToken);

        /*从redis 获取Token*/
        Object result = redisUtil.get(formToken);
        // The stored value must equal the key itself. For example, token "abc" passes only while
        // Redis maps "abc" to "abc", matching how the issuing endpoint stores it.
        if (Objects.isNull(result) || !formToken.equals(String.valueOf(result))) throw new BusinessException("表单token已过期或不存在！");
        /*删除Token,未删除说明已被并发的提交使用*/
        boolean deleted = redisUtil.del(formToken);
        log.info("删除 formToken:{}  >>>>结果：{}", formToken, deleted);
        // Checking happens before deletion, and a false delete result rejects the request before
        // the annotated method is reached.
        if (!deleted) throw new BusinessException("表单token已过期或不存在！");
        /*通行*/
        return joinPoint.proceed();
    }
}
