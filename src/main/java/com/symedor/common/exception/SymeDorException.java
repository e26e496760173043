package com.symedor.common.exception;

/**
 * Base of the library's exceptions; subclasses set errorCode.
 */
public class SymeDorException extends Exception {

	private static final long serialVersionUID = 1L;

	protected String errorCode;

	public SymeDorException(String msg) {
		super(msg);
	}

	public SymeDorException(String msg, Exception cause) {
		super(msg, cause);
	}

}
