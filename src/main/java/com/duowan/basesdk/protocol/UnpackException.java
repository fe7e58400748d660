/*
 * Unchecked exception thrown by Unpack and UnmarshalContainer on bad lengths, unsupported charsets
 * or failed reflective construction, so callers need not declare it.
 */
package com.duowan.basesdk.protocol;

public class UnpackException
    extends RuntimeException
{
    private static final long serialVersionUID = -4218633413237051053L;

    public UnpackException() {
        super();
    }

    public UnpackException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnpackException(String message) {
        super(message);
    }

    public UnpackException(Throwable cause) {
        super(cause);
    }
}
