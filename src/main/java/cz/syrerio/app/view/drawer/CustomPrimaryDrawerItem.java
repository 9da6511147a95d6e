package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

/**
 * Primary item of the app's drawer menu. The builder methods it inherits return
 * PrimaryDrawerItem, so callers cast the chain back to this type.
 */
public class CustomPrimaryDrawerItem extends PrimaryDrawerItem {
}
