/*
 * Shows one page at a time in the root layout: either a single QR scanner page, or pages built
 * from the invite menu entries in the shared settings. onCreateView wires the bottom navigation
 * bar and fills mFragments. Each page becomes a menu item whose order is its array index, and
 * selecting a tab reads that order back to replace the root layout's contents. The two flags must
 * be set before the view is created, because onCreateView reads them. Granted camera permission
 * results are passed on to the scanner when it is the page shown.
 */
package com.ixlelio.wsutils.fragments.qr;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixlelio.gntutils.AppUtils;
import com.ixlelio.gntutils.DefaultSettings;
import com.ixlelio.gntutils.GntLog;
import com.ixlelio.gntutils.permission.PermissionHelper;
import com.ixlelio.wsutils.R;
import com.ixlelio.wsutils.adapters2.PageFragmentFactory;
import com.ixlelio.wsutils.base.BaseFragment;

import java.util.ArrayList;

public class WSBaseInviteFragment extends BaseFragment {

    private static final String TAG =
            "com.ixlelio.wsutils.fragments.qr.WSBaseInviteFragment";

    private BottomNavigationView mBottomBarView;
    private boolean mFullMenu = false;
    private boolean mShowScanner = false;
    private DefaultSettings mSettings;
    private Fragment[] mFragments;
    /**
     * The item's order was set to its index in mFragments when the item was added, so it picks the
     * matching page. Returning true keeps the tab shown as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnTabSelectListener =
            item -> {
                item.setChecked(true);
                selectFragment(item.getOrder());
                return true;
            };

    /**
     * Copies the entries in their original order, leaving out "wsqrsubscribe" pages unless
     * mFullMenu is set. The indices of the returned array become fragment positions. For example,
     * [a, wsqrsubscribe, b] with mFullMenu false gives [a, b], so b sits at position 1.
     */
    private DefaultSettings.MenuEntry[] getInviteMenu(ArrayList<DefaultSettings.MenuEntry> invite) {
        final ArrayList<DefaultSettings.MenuEntry> tempMenu = new ArrayList<>();
        for (int i = 0; i < invite.size(); i++) {
            try {
                // The page type is checked before the entry is added, so an entry whose check
                // throws, such as one with a null page type, is left out of the menu.
                DefaultSettings.MenuEntry me = invite.get(i);
                if (!me.getPagetype().equals("wsqrsubscribe") || mFullMenu) {
                    tempMenu.add(me);
                }
            } catch (Exception e) {
                GntLog.error("Type not supported");
            }
        }
        return tempMenu.toArray(new DefaultSettings.MenuEntry[tempMenu.size()]);
    }

    /**
     * The flags go straight into fields rather than into an arguments bundle.
     */
    public static WSBaseInviteFragment newInstance(boolean showFullMenu, boolean showScanner) {
        WSBaseInviteFragment qrMainInviteFargment = new WSBaseInviteFragment();
        qrMainInviteFargment.setFullMenu(showFullMenu);
        qrMainInviteFargment.setShowScanner(showScanner);
        return qrMainInviteFargment;
    }

    /**
     * Does nothing when there is no page or no activity. Otherwise it swaps out whatever is in
     * root_layout, with fade animations. commit only schedules the transaction, so the swap
     * happens later on the main thread.
     */
    private void pushFragment(Fragment fragment) {
        if (fragment != null && mActivity != null) {
            FragmentTransaction ft = mActivity.getSupportFragmentManager()
                            .beginTransaction();
            ft.setCustomAnimations(R.anim.wsworldshaking_fade_in, R.anim.wsworldshaking_fade_out);
            ft.replace(R.id.root_layout, fragment);
            ft.commit();
        }
    }

    /**
     * The position is an index into mFragments, usually taken from a menu item's order. An empty
     * slot is ignored.
     */
    private void selectFragment(int position) {
        if (mFragments != null) {
            if (mFragments[position] != null) {
                pushFragment(mFragments[position]);
            }
        }
    }

    /**
     * Builds the page at this position and adds its tab, using the position as the tab order.
     * Because the bottom bar is used here, setUpBottomBar must have run first.
     */
    private void setupFragments(DefaultSettings.MenuEntry[] types, int position) {

        // every page type is built by the factory
        switch (types[position].getPagetype()) {
            default:
                mFragments[position] = PageFragmentFactory.getFragment(types[position], false);
                mBottomBarView.getMenu()
                              .add(Menu.NONE, Menu.NONE, position, types[position].getTitle())
                              .setIcon(AppUtils.getIcon(types[position].getIcon()));
                // This runs on every call, so page 0 is pushed again after each entry is set up.
                // With three entries, the first page is pushed three times. Slot 0 is always
                // filled first, because setup runs in index order.
                selectFragment(0);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_base_invite,
                                               container,
                                               false);
        try {
            // setup BottomBar
            setUpBottomBar(rootView);
            if (mShowScanner) {
                // Scanner mode adds no menu items, so the bottom bar stays empty and the scanner
                // is the only page.
                mFragments = new Fragment[1];
                mFragments[0] = WSQRScanner.newInstance();
                selectFragment(0);
            } else {
                mSettings = DefaultSettings.getInstance();
                // Without settings, the empty layout is returned and mFragments stays null, so
                // later tab selections do nothing.
                if(mSettings == null) return rootView;
                final DefaultSettings.AppSettings settings = mSettings.getSettings();
                final ArrayList<DefaultSettings.MenuEntry> invite =
                        settings.getMenus()
                                .getInvite();
                if (invite != null && invite.size() > 0) {

                    // Remove menu entries not supported
                    DefaultSettings.MenuEntry[] types = getInviteMenu(invite);
                    mFragments = new Fragment[types.length];

                    // If every entry is filtered out, mFragments is empty and nothing is shown. A
                    // single entry is still added as one tab, and this extra select pushes page 0
                    // a second time.
                    if (types.length > 1) {
                        // setup bottom nav
                        for (int i = 0; i < types.length; i++) {
                            setupFragments(types, i);
                        }
                    } else if (types.length == 1) {
                        setupFragments(types, 0);
                        selectFragment(0);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during setup is only printed. The partly built view is still returned.
            e.printStackTrace();
        }
        return rootView;
    }

    public void setFullMenu(boolean fullMenu) {
        this.mFullMenu = fullMenu;
    }

    public void setShowScanner(boolean showScanner) {
        this.mShowScanner = showScanner;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera request is handled here. A denied or empty result is neither forwarded
        // nor passed to the base class.
        switch (requestCode) {
            case PermissionHelper.CAMERA_PERMISSION: {
                // forward a granted permission to the scanner that is shown
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (mActivity != null && mActivity.getSupportFragmentManager()
                                                      .findFragmentById(R.id.root_layout) instanceof WSQRScanner) {
                        final WSQRScanner fragment = (WSQRScanner) mActivity.getSupportFragmentManager()
                                                                            .findFragmentById(R.id.root_layout);
                        if (fragment != null) {
                            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        }
                    }
                }
                break;
            }
            // Other request codes go to the base class.
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Must run before any page is set up, because setupFragments adds items to this bar.
     */
    void setUpBottomBar(View view) {
        mBottomBarView = view.findViewById(R.id.bottom_nav);
        mBottomBarView.setOnNavigationItemSelectedListener(mOnTabSelectListener);
    }
}
