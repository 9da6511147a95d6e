/*
 * Launch activity that runs the base activity setup, then hands control to startApp with 520.
 */
package cz.syrerio.endemit;

import android.os.Bundle;

import cz.syrerio.app.view.activity.base.BaseActivity;

public class MainActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startApp(520);
    }
}
