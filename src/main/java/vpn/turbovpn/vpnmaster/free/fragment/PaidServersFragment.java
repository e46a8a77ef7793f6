/*
 * Lists paid servers, and on a tap either returns the country code to the host activity or opens
 * the purchase screen, depending on the stored subscribe flag. When a user who is not subscribed
 * taps a server, its code is kept in countryCodeMain and InAppPurchaseActivity is opened with both
 * prices. When the fragment resumes and the flag has become true, that kept code is returned just
 * as a direct pick would be. The inner adapter reads the fragment's list, activity and dbHelper
 * directly, and its constructor creates dbHelper, which binding then needs.
 */
package vpn.turbovpn.vpnmaster.free.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.activity.InAppPurchaseActivity;
import vpn.turbovpn.vpnmaster.free.database.DBHelper;
import vpn.turbovpn.vpnmaster.free.model.Server;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;
import vpn.turbovpn.vpnmaster.free.util.Utility;

@SuppressLint("ValidFragment")
public class PaidServersFragment extends Fragment {

    /**
     * Context the adapter uses for preferences, resources and DBHelper; only the four-argument
     * constructor sets it.
     */
    private Activity activity;
    private List<Server> paidServerList = new ArrayList<>();
    private DBHelper dbHelper;
    public PaidServersFragment() {

    }
    /**
     * Passed unchanged to the purchase screen as extras.
     */
    private String oneMonthPrice = "";
    private String oneYearPrice = "";
    /**
     * Country tapped before subscribing; an empty string means no pick is pending.
     */
    private String countryCodeMain = "";
    @SuppressLint("ValidFragment")
    public PaidServersFragment(Activity activity, List<Server> paidServerList, String oneMonthPrice, String oneYearPrice) {
        this.paidServerList = paidServerList;
        this.activity = activity;
        this.oneMonthPrice = oneMonthPrice;
        this.oneYearPrice = oneYearPrice;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_paid_server, container, false);
        TextView errorText = (TextView) root.findViewById(R.id.errorText);
        RecyclerView paidServerRecyclerView = (RecyclerView) root.findViewById(R.id.paidServerRecycler);
        paidServerRecyclerView.setHasFixedSize(true);
        paidServerRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Building the adapter also creates dbHelper, which onBindViewHolder needs.
        PaidServerListAdapter paidServerListAdapter = new PaidServerListAdapter();
        paidServerRecyclerView.setAdapter(paidServerListAdapter);

        // Exactly one of the recycler and the error text ends up visible.
        if (paidServerList.size() > 0) {
            paidServerRecyclerView.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);

            paidServerRecyclerView.setVisibility(View.GONE);
        }

        return root;
    }
    /**
     * Puts the code under the "country" extra, sets RESULT_OK and finishes the host activity, so
     * the activity that started it gets the choice as its result. Any exception, such as a null
     * from getActivity() once detached, is printed and swallowed.
     */
    public void onPaidServerSelected(String countryCode){
        try {
            Intent i = new Intent();
            i.putExtra("country", countryCode);
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // returning from the purchase screen: pick the server chosen before subscribing
        if(!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)){
            countryCodeMain = "";
        }else{
            // A pending pick after subscribing finishes the host activity with that country.
            if(!countryCodeMain.equals("")){
                onPaidServerSelected(countryCodeMain);
            }
        }
    }
    public class PaidServerListAdapter extends RecyclerView.Adapter<PaidServerListAdapter.MyViewHolder> {

        class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout item;
            ImageView imgFlag, imgNetwork;
            TextView regionTitle,turbo;

            MyViewHolder(View view) {
                super(view);
                item = (RelativeLayout) view.findViewById(R.id.item);
                imgFlag = (ImageView) view.findViewById(R.id.imgFlag);
                regionTitle = (TextView) view.findViewById(R.id.txtCountryName);
                imgNetwork = (ImageView) view.findViewById(R.id.imgNetwork);
                turbo = (TextView) view.findViewById(R.id.turbo);
            }
        }

        /**
         * Sets the outer fragment's dbHelper from activity, so activity must already be set.
         */
        PaidServerListAdapter() {
            dbHelper = new DBHelper(activity);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.paid_list_item, parent, false);

            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            Server paidServer = paidServerList.get(position);
            // The code may be null. The title then falls back to the fastest-server label, but the
            // null is still passed to the flag and quality lookups.
            String country_code = paidServerList.get(position).getCountryShort();
            if (paidServer.getCountryShort() != null) {
                String countryName = Utility.getCountryName(country_code);
                holder.regionTitle.setText(countryName);
            } else {
                holder.regionTitle.setText("Select fastest server");
            }
            Utility.setImageCountry(activity, country_code, holder.imgFlag);
            // Maps the stored connection quality to a drawable name and resolves it by name at run
            // time. getIdentifier returns 0 if no such drawable exists.
            String connectIcon = Utility.getConnectIcon(dbHelper.getConnectionQuality(country_code));
            int imgResource =
                    activity.getResources().getIdentifier(connectIcon, "drawable", "vpn.turbovpn.vpnmaster.free");
            holder.imgNetwork.setImageResource(imgResource);

            holder.item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The subscribe flag is read at click time, not bind time, so a subscription
                    // made after binding still counts.
                    if(PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)){
                        onPaidServerSelected(paidServerList.get(position).getCountryShort());
                    }else{
                        // Remember the tapped country so onResume can return it once the purchase
                        // succeeds.
                        countryCodeMain = paidServerList.get(position).getCountryShort();
                        Intent inApp = new Intent(activity, InAppPurchaseActivity.class);
                        inApp.putExtra("oneMonthPrice", oneMonthPrice);
                        inApp.putExtra("oneYearPrice", oneYearPrice);
                        startActivity(inApp);
                    }
                }
            });
            // Subscribers get the green badge and no network icon; everyone else gets the orange
            // badge and the network icon.
            if(PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)){
                holder.turbo.setBackground(activity.getResources().getDrawable(R.drawable.round_corner_green));
                holder.imgNetwork.setVisibility(View.GONE);
            }else{
                holder.turbo.setBackground(activity.getResources().getDrawable(R.drawable.round_corner_orange));
                holder.imgNetwork.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return paidServerList.size();
        }
    }
}
