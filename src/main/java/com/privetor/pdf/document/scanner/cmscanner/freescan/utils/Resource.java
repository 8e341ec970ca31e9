/*
 * Immutable result holder. The constructor is private and the fields are final, so the two
 * factories fix the shape: a SUCCESS always has a null message and an ERROR always has null data.
 * success(null) is still allowed, so callers should branch on status rather than test data for
 * null.
 */
package com.privetor.pdf.document.scanner.cmscanner.freescan.utils;

/**
 * The outcome of a load: SUCCESS with its data, or ERROR with a message.
 */
public class Resource<T> {
    public enum Status { SUCCESS, ERROR }

    public final Status status;
    public final T data;
    public final String message;

    private Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }

    public static <T> Resource<T> success(T data) {
        return new Resource<>(Status.SUCCESS, data, null);
    }

    public static <T> Resource<T> error(String message) {
        return new Resource<>(Status.ERROR, null, message);
    }
}
