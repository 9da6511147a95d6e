/*
 * Inflates the about layout and fills two text views: the app label from the package manager, and
 * the version name formatted into the about_version string resource.
 */
package cz.syrerio.app.view.activity;

import android.os.Bundle;
import android.widget.TextView;

import cz.syrerio.app.R;
import cz.syrerio.app.SyrerioApp;
import cz.syrerio.app.view.activity.base.BaseActivity;

/**
 * Shows the application name and version. Back finishes it.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        TextView appName = findViewById(R.id.about_app_name);
        TextView version = findViewById(R.id.about_version);
        // loadLabel falls back to the package name when no label is set.
        appName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        version.setText(getString(R.string.about_version, SyrerioApp.getInstance().getVersionName()));
    }
}
