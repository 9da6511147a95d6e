package cz.syrerio.app.service.model;

import java.io.Serializable;

/**
 * Application settings passed between activities in Intent extras.
 */
public class AppSettings implements Serializable {
    private static final long serialVersionUID = 1L;
}
