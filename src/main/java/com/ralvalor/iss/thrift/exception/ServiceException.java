/*
 * Unchecked exception carrying a message, so callers need not declare it.
 */
package com.ralvalor.iss.thrift.exception;

public class ServiceException extends RuntimeException {
    public ServiceException(String msg) {
        super(msg);
    }
}
