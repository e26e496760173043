/*
 * The library's catch-all exception, with error code "-1003" and the wrapped cause.
 */
package com.symedor.common.exception;

/**
 * Any other failure, error code -1003.
 */
public class SymeDorOtherException extends SymeDorException {

	private static final long serialVersionUID = 1L;

	public SymeDorOtherException(String msg, Exception cause) {
		super(msg, cause);
		this.errorCode = "-1003";
	}

}
