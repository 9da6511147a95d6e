/*
 * Configures the app on top of SyrerioApp, supplying MainActivity as the default activity, plus a
 * fixed application id and version name.
 */
package cz.syrerio.endemit;

import cz.syrerio.app.SyrerioApp;

public class App extends SyrerioApp {
    @Override
    public Class getDefaultActivityClass() {
        return MainActivity.class;
    }

    @Override
    protected String getApplicationId() {
        return "cz.syrerio.endemit";
    }

    @Override
    public String getVersionName() {
        return "2.1.1";
    }
}
