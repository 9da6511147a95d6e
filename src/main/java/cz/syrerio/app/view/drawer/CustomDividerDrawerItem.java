package cz.syrerio.app.view.drawer;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;

import cz.syrerio.app.R;

import java.util.List;

/**
 * Divider whose line is drawn in the colour given by withColor.
 */
public class CustomDividerDrawerItem extends DividerDrawerItem {

    private int mColor;

    public CustomDividerDrawerItem withColor(int color) {
        mColor = color;
        return this;
    }

    @Override
    public void bindView(ViewHolder viewHolder, List payloads) {
        super.bindView(viewHolder, payloads);
        // The line is the library layout's material_drawer_divider view. Its theme colour is set
        // by super, so it is replaced afterwards.
        viewHolder.itemView.findViewById(R.id.material_drawer_divider).setBackgroundColor(mColor);
    }
}
