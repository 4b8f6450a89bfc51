/*
 * Product picker in the setup flow. It builds one text row for each entry in a fixed product list,
 * then adds a final row for all other products, and stores a type string in each row's data. A tap
 * reads that tag and sends a local broadcast. The action string is one that SetupFlowReceiver
 * handles: standard products go to the power-on instructions and everything else goes to the
 * manual brand check.
 */
package com.solrovia.playfi.setup.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.philips.playfi.R;
import com.solrovia.playfi.widget.AbsDummyListFragment;
import com.solrovia.playfi.widget.ListItem2;
import com.solrovia.playfi.widget.ListItemType;

import java.util.ArrayList;
import java.util.List;

public class SetupBrandSelectProductFragment extends AbsDummyListFragment {

    /**
     * Names shown as standard-setup rows, in this order. The static block fills the list once and
     * nothing in this class changes it afterwards.
     */
    private static final List<String> SETUP_PRODUCTS = new ArrayList<>();
    static {
        SETUP_PRODUCTS.add("Acme Speaker 40");
        SETUP_PRODUCTS.add("Globex Speaker 30");
    }

    /**
     * Tags stored as each row's data, so that onItemClick3 can branch without comparing display
     * titles, which come partly from localized resources.
     */
    private static final String PRODUCT_TYPE_STANDARD_SETUP = "standard_setup_product";
    private static final String PRODUCT_TYPE_OTHER_PRODUCT = "other_product";

    @Override
    protected boolean shouldCustomizeActionBar() {
        return true;
    }

    @Override
    protected int getThemeResId() {
        return R.style.Theme_Brandable_Setup;
    }

    @Override
    protected CharSequence getActionBarTitle() {
        return getThemedContext().getResources().getString(R.string.Select_Product);
    }

    @Override
    protected List<ListItem2> getItems() {
        final List<ListItem2> items = new ArrayList<>();
        for (String product : SETUP_PRODUCTS) {
            ListItem2 productOption = new ListItem2(ListItemType.LIST_ITEM_TEXT);
            productOption.setTitle(product);
            productOption.setData(PRODUCT_TYPE_STANDARD_SETUP);
            items.add(productOption);
        }

        // Appended after the loop, so this row always sits below the fixed products. Its title
        // comes from a string resource rather than the list.
        ListItem2 other = new ListItem2(ListItemType.LIST_ITEM_TEXT);
        other.setTitle(getString(R.string.All_Other_Products));
        other.setData(PRODUCT_TYPE_OTHER_PRODUCT);
        items.add(other);

        return items;
    }

    @Override
    public String getLogTag() {
        return "SetupBrandSelectProductFragment";
    }

    @Override
    protected void onItemClick3(AdapterView<?> parent, View view, int position, long id, ListItem2 clicked) {
        // The cast holds for rows from getItems, because every row built there carries a String
        // tag.
        String type = (String) clicked.getData();
        switch(type) {
            case PRODUCT_TYPE_STANDARD_SETUP:
                openPowerOnScreen();
                break;
            // Default is grouped with the other-product case, so a tag matching neither constant
            // also opens the manual brand check instead of doing nothing.
            default:
            case PRODUCT_TYPE_OTHER_PRODUCT:
                openManualBrandCheck();
                break;
        }
    }

    private void openManualBrandCheck() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_brand_check_manual_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }

    private void openPowerOnScreen() {
        Intent intent = new Intent();
        intent.setAction("com.solrovia.playfi.setup.ui.setup_power_on_fragment");
        getBroadcastManager().sendBroadcast(intent);
    }
}
