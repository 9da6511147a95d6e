package cz.syrerio.app.service.model;

/**
 * Envelope of app manager responses. The payload sits under the "data" key.
 */
public class ApiResponse<T> {
    public T data;
}
