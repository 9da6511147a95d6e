package cz.syrerio.app.service.model.info;

/**
 * Plain message returned by the app manager, for example after a new install is registered.
 */
public class Info {
    private String message;

    public String getMessage() {
        return message;
    }
}
