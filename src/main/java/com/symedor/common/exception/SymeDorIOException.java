/*
 * Exception for I/O failures; both constructors set errorCode to "-1001" after the superclass
 * constructor runs, so handlers can tell this kind from other SymeDorException errors.
 */
package com.symedor.common.exception;

/**
 * I/O failure, error code -1001.
 */
public class SymeDorIOException extends SymeDorException {

	private static final long serialVersionUID = 1L;

	public SymeDorIOException(String msg) {
		super(msg);
		this.errorCode = "-1001";
	}

	public SymeDorIOException(String msg, Exception cause) {
		super(msg, cause);
		this.errorCode = "-1001";
	}

}
