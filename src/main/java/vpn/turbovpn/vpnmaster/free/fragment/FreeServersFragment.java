/*
 * Shows the free servers in a vertical RecyclerView, ordered by quality from highest to lowest, or
 * shows an error text when there are none. The list is sorted once in the constructor, and
 * onCreateView hands it to FreeServersListAdapter and picks which of the two views is visible.
 */
package vpn.turbovpn.vpnmaster.free.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.adapter.FreeServersListAdapter;
import vpn.turbovpn.vpnmaster.free.model.Server;

@SuppressLint("ValidFragment")
public class FreeServersFragment extends Fragment {
    private List<Server> freeServerList = new ArrayList<>();

    /**
     * Leaves the list empty, so onCreateView shows only the error text.
     */
    public FreeServersFragment() {

    }

    /**
     * Sorts the passed list in place, so the caller's list is reordered too. The comparator
     * returns o2 minus o1, so a higher quality comes first: qualities 1, 3, 2 become 3, 2, 1.
     */
    @SuppressLint("ValidFragment")
    public FreeServersFragment(List<Server> freeServerList) {
        // highest quality first
        Collections.sort(freeServerList, new Comparator<Server>() {
            @Override
            public int compare(Server o1, Server o2) {
                return o2.getQuality() - o1.getQuality();
            }
        });
        // Keeps a reference to the sorted list rather than a copy, and the adapter reads this same
        // list.
        this.freeServerList = freeServerList;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.fragment_free_server, container, false);
        TextView errorText = (TextView) root.findViewById(R.id.errorText);
        RecyclerView freeServersRecycler = (RecyclerView) root.findViewById(R.id.freeServerRecycler);
        freeServersRecycler.setHasFixedSize(true);
        freeServersRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        FreeServersListAdapter freeServersListAdapter = new FreeServersListAdapter(getActivity(), freeServerList);
        freeServersRecycler.setAdapter(freeServersListAdapter);

        // Exactly one of the recycler and the error text ends up visible.
        if (freeServerList.size() > 0) {
            freeServersRecycler.setVisibility(View.VISIBLE);
            errorText.setVisibility(View.GONE);
        } else {
            errorText.setVisibility(View.VISIBLE);

            freeServersRecycler.setVisibility(View.GONE);
        }
        return root;
    }

}
