/*
 * Holds the result, errorcode and message fields shared by the response classes that extend it.
 */
package com.symedor.survey.entity;

public class BaseEntity
{
    public String result;

    public String errorcode;

    public String message;

    public BaseEntity()
    {
        // Defaults to "error", so a response whose result is never filled in reads as a failure.
        this.result = "error";
    }

    public BaseEntity(String result, String errorcode, String message)
    {
        this.result = result;
        this.errorcode = errorcode;
        this.message = message;
    }
}
