/*
 * Unchecked exception whose message explains why a request was refused.
 */
package com.dortera.yst.common.exception;

/**
 * @Description: 业务异常
 */
public class BusinessException extends RuntimeException {
    public BusinessException(String message) {
        super(message);
    }
}
