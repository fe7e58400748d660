package com.yy.mobile.file;

public class FileResponse<T> {

    /**
     * Returns a successful response containing the parsed result.
     */
    public static <T> FileResponse<T> success(T result) {
        return new FileResponse<T>(result);
    }

    /**
     * Returns a failed response containing the given error.
     */
    public static <T> FileResponse<T> failure(FileRequestException error) {
        return new FileResponse<T>(error);
    }

    /**
     * Parsed response, or null in the case of error.
     */
    public final T data;

    /**
     * exception if error occured whien request file
     */
    public final FileRequestException error;

    /**
     * True if this response is intermediate, so the request is not finished on delivery.
     */
    public boolean intermediate = false;

    /**
     * Returns whether this response is considered successful.
     */
    public boolean isSuccess() {
        // Success depends only on error being null, so success(null) is a success with null data.
        return error == null;
    }

    /**
     * intermediate starts false, so delivery finishes the request unless a caller sets it.
     */
    private FileResponse(T response) {
        this.data = response;
        this.error = null;
    }

    private FileResponse(FileRequestException error) {
        this.data = null;
        this.error = error;
    }
}
