/*
 * Exception for parse failures; both constructors set errorCode to "-1002" after the superclass
 * constructor runs, so handlers can tell this kind from other SymeDorException errors.
 */
package com.symedor.common.exception;

/**
 * Parse failure, error code -1002.
 */
public class SymeDorParseException extends SymeDorException {

	private static final long serialVersionUID = 1L;

	public SymeDorParseException(String msg) {
		super(msg);
		this.errorCode = "-1002";
	}

	public SymeDorParseException(String msg, Exception cause) {
		super(msg, cause);
		this.errorCode = "-1002";
	}

}
