/*
 * Binds servers into rows that show a flag, a connection-quality icon and a country name. Tapping
 * a row sets the given activity's result to RESULT_OK, with the server's country code under the
 * extra "country", and finishes that activity.
 */
package vpn.turbovpn.vpnmaster.free.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.model.Server;
import vpn.turbovpn.vpnmaster.free.util.Utility;

public class FreeServersListAdapter extends RecyclerView.Adapter<FreeServersListAdapter.ViewHolder> {

    private List<Server> freeServerList;
    private Activity activity;

    public FreeServersListAdapter(Activity activity, List<Server> freeServerList) {
        this.activity = activity;
        this.freeServerList = freeServerList;
    }

    @NonNull
    @Override
    public FreeServersListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.free_list_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FreeServersListAdapter.ViewHolder holder, final int position) {

        Server server = freeServerList.get(position);

        String country = freeServerList.get(position).getCountryShort();
        Utility.setImageCountry(activity, country, holder.imgFlag);

        // The icon is looked up by name at run time, so each name from getConnectIcon must match a
        // drawable in this package; getIdentifier returns 0 when none matches.
        String resName = Utility.getConnectIcon(server.getQuality());
        holder.imgNetwork.setImageResource(activity.getResources().getIdentifier(resName, "drawable", "vpn.turbovpn.vpnmaster.free"));

        // Falls back to a fixed prompt when the server has no country code.
        if (server.getCountryShort() != null) {
            holder.regionTitle.setText(Utility.getCountryName(country));
        } else {
            holder.regionTitle.setText("Select the fastest server");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The position captured at bind time is used to look the server up again when the
                // row is tapped.
                try {
                    Intent intent = new Intent();
                    intent.putExtra("country", freeServerList.get(position).getCountryShort());
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return (freeServerList != null ? freeServerList.size() : 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView imgFlag, imgNetwork;
        TextView regionTitle;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            // These ids must exist in free_list_item, the layout that onCreateViewHolder inflates.
            imgFlag = itemView.findViewById(R.id.imgFlag);
            imgNetwork = itemView.findViewById(R.id.imgNetwork);
            regionTitle = itemView.findViewById(R.id.txtCountryName);
        }
    }
}
