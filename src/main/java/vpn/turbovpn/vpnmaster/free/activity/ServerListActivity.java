/*
 * Shows the server picker. onCreate shows a banner ad only for non-subscribers, reads the two
 * price extras from the launching intent and starts a ListLoadTask. The task clears both shared
 * lists and spins the refresh icon on the UI thread. It then reads servers from the database in
 * the background and splits them into the two lists. Finally, on the UI thread, it builds a fresh
 * two-page adapter and returns to the page last selected. The refresh button starts a new task
 * only after the previous one has finished, so two tasks never fill the lists at once.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.adapter.ServerListPageAdapter;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;
import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.fragment.FreeServersFragment;
import vpn.turbovpn.vpnmaster.free.fragment.PaidServersFragment;
import vpn.turbovpn.vpnmaster.free.model.Server;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;

/**
 * Screen listing servers in two tabs, "Fast Server" and "Free Server". The lists are rebuilt from
 * the database on start and on every refresh tap made while no load is running.
 */
public class ServerListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView refresh;
    /**
     * Filled by ListLoadTask's background step and handed to the tab fragments; both lists are
     * cleared at the start of each load.
     */
    List<Server> freeServerList = new ArrayList<>();
    List<Server> paidServerList = new ArrayList<>();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Last page the user selected, where 0 is the first tab; it is reapplied after each reload so
     * a refresh keeps the current tab.
     */
    private int selectedIndex = 0;
    /**
     * Passed on to the paid-server fragment; getStringExtra replaces this empty default with null
     * when the launching intent lacks the extra.
     */
    private String oneMonthPrice = "";
    private String oneYearPrice = "";
    private ServerListActivity activity;
    /**
     * Holds the current or last load task; an AsyncTask can execute only once, so each refresh
     * creates a new instance.
     */
    private ListLoadTask listLoadTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_server_list);
        activity = this;
        boolean isSubscribe = PreferenceUtil.getBoolean(this,PreferenceUtil.SUBSCRIBE);
        if (!isSubscribe){
            RelativeLayout bannerLayout = findViewById(R.id.bannerLayout);
            AdsManager.bannerAds(bannerLayout);
        }


        Intent intent = getIntent();
        oneMonthPrice = intent.getStringExtra("oneMonthPrice");
        oneYearPrice = intent.getStringExtra("oneYearPrice");

        ImageView backButton = findViewById(R.id.backImageView);
        backButton.setOnClickListener(this);

        refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracked so onPostExecute can bring this page back after the adapter is replaced.
                selectedIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        listLoadTask = new ListLoadTask();
        listLoadTask.execute();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.refresh:
                // Taps made while a load is running are ignored; the task is never null here
                // because onCreate always starts one.
                if (listLoadTask.getStatus() == AsyncTask.Status.FINISHED) {
                    listLoadTask = new ListLoadTask();
                    listLoadTask.execute();
                }
                break;

            case R.id.backImageView:
                onBackPressed();
                break;
        }

    }

    private class ListLoadTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background step, so the old pages and list contents
            // are gone before new ones are built.
            viewPager.removeAllViews();

            Animation clockwise = AnimationUtils.loadAnimation(activity, R.anim.rotate_refresh);
            clockwise.setRepeatCount(Animation.INFINITE);
            refresh.startAnimation(clockwise);

            freeServerList.clear();
            paidServerList.clear();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            DBHelper dbHelper = new DBHelper(activity);
            List<Server> list = dbHelper.getUniqueServers();

            // Keep only one server per country
            List<Server> list_final = new ArrayList<>();
            // Keeps the first server seen for each country code, in the order getUniqueServers
            // returns them; for example, of two servers with code US only the first is kept. The
            // equals branch matters only for servers whose codes differ.
            for (Server s : list) {
                boolean dup = false;
                for (Server inner : list_final) {
                    if (inner.getCountryShort().equals(s.getCountryShort())) {
                        dup = true;
                        break;
                    } else if (inner.equals(s)) {
                        dup = true;
                        break;
                    }
                }
                if (!dup) {
                    list_final.add(s);
                }
            }

            for (int i = 0; i < list_final.size(); i++) {
                Server server = list_final.get(i);
                // Skips servers with an empty country code or country name, and those whose
                // country gets a connection quality of zero or less.
                if (!server.getCountryShort().equals("")
                        && !server.getCountryLong().equals("")
                        && dbHelper.getConnectionQuality(server.getCountryShort()) > 0) {

                    // The size is checked before adding, so sizes 0 through 4 pass and at most
                    // five quality-3 servers go to the paid list; later quality-3 servers and all
                    // other servers go to the free list.
                    if (server.getQuality() == 3 && paidServerList.size() <= 4) {
                        paidServerList.add(server);
                    } else {
                        freeServerList.add(server);
                    }

                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new adapter per load replaces the pages removed in onPreExecute; the order of the
            // addFragment calls fixes the tab order and titles.
            ServerListPageAdapter adapter = new ServerListPageAdapter(getSupportFragmentManager());
            adapter.addFragment("Fast Server", new PaidServersFragment(activity, paidServerList, oneMonthPrice, oneYearPrice));
            adapter.addFragment("Free Server", new FreeServersFragment(freeServerList));
            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);
            viewPager.setCurrentItem(selectedIndex);
            // Stops the endless rotation started in onPreExecute.
            refresh.clearAnimation();
        }
    }
}
