/*
 * Holds an error that Simple XML reads from an error element: a text message plus a numeric code
 * that ErrorCodeConverter turns into an ErrorCode. The requestError factory builds one with the
 * REQUEST_ERROR code for a given message. ErrorCode.valueOf(int) maps a number back to its
 * constant.
 */
package com.vellatro.kugotv.data.models;

import com.vellatro.kugotv.data.client.xml.ErrorCodeConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "error")
public class RequestError implements Serializable {

    @Element(name = "message")
    private String message;

    @Element(name = "code")
    @Convert(ErrorCodeConverter.class)
    private ErrorCode code;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "RequestError {" +
                "message='" + message + '\'' +
                ", code=" + code +
                '}';
    }

    public static RequestError requestError(String message) {
        RequestError error = new RequestError();

        error.setCode(ErrorCode.REQUEST_ERROR);
        error.setMessage(message);

        return error;
    }

    public enum ErrorCode {
        ACCESS_DENIED(0),
        INCORRECT_LOGIN(1),
        NOT_FOUND(2),
        PACKAGE_EXPIRED(3),
        ACCOUNT_DISABLED(4),
        SESSION_EXPIRED(6),
        NOT_ALLOWED(7),
        PASSWORD_CHANGED(9),
        EMAIL_SENT(10),
        EMAIL_NOT_SENT(11),
        /**
         * Integer.MAX_VALUE sits far from the numbered codes, so valueOf(int) returns this
         * constant only for that exact number.
         */
        REQUEST_ERROR(Integer.MAX_VALUE);

        private int code;

        ErrorCode(int code) {
            this.code = code;
        }

        /**
         * Overloads the enum's built-in valueOf(String). It scans the constants in order and
         * returns null for numbers with no constant, such as 5, 8 or 12.
         */
        public static ErrorCode valueOf(int errorCode) {
            for (ErrorCode code : values()) {
                if (code.code == errorCode) {
                    return code;
                }
            }

            return null;
        }

        public int toInt() {
            return this.code;
        }
    }

}
