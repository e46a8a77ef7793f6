/*
 * Serves a fixed set of pager pages, each added with its tab title through addFragment. The two
 * lists stay in step by index, so getItem and getPageTitle for a position refer to the same page.
 */
package vpn.turbovpn.vpnmaster.free.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ServerListPageAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragmentList = new ArrayList<>();
    private final List<String> stringArrayList = new ArrayList<>();

    public ServerListPageAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return stringArrayList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    /**
     * Title and fragment are appended together, keeping both lists the same length.
     */
    public void addFragment(String string, Fragment fragment) {
        stringArrayList.add(string);
        mFragmentList.add(fragment);
    }
}
