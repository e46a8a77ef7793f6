/*
 * Lists stored connection history in a RecyclerView and lets the user select entries for deletion.
 * onCreate loads historyModelList once from DatabaseHandler. That same list is shared by the
 * master checkbox handler, the per-row checkbox listeners in the adapter and the clear dialog, and
 * each of them reads or writes the checked flag on its HistoryModel objects. Entries marked
 * connected can't be selected through either checkbox path. Confirming the dialog deletes the
 * checked entries from the database and from the list, notifying the adapter after each removal.
 */
package vpn.turbovpn.vpnmaster.free.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import vpn.turbovpn.vpnmaster.free.R;
import vpn.turbovpn.vpnmaster.free.advertize.AdsManager;
import vpn.turbovpn.vpnmaster.free.database.DatabaseHandler;
import vpn.turbovpn.vpnmaster.free.model.HistoryModel;
import vpn.turbovpn.vpnmaster.free.util.ConstantsVar;
import vpn.turbovpn.vpnmaster.free.util.PreferenceUtil;
import vpn.turbovpn.vpnmaster.free.util.Utility;

public class HistoryActivity extends AppCompatActivity implements View.OnClickListener {

    private String TAG = HistoryActivity.class.getSimpleName();
    private Activity activity;

    private CheckBox checkBoxMain;
    private TextView txtNoData;
    private RecyclerView historyRecyclerView;
    private LinearLayout buttonsLayout;
    /**
     * Created only when the history loaded in onCreate is non-empty. Otherwise it stays null, and
     * the master checkbox, whose handler calls it, is hidden.
     */
    private MyHistoryAdapter myHistoryAdapter;
    /**
     * Loaded once in onCreate and changed in place. The adapter indexes it directly, so each
     * removal must be followed by an adapter notification.
     */
    private List<HistoryModel> historyModelList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        activity = this;

        //bannerAds
        if (!PreferenceUtil.getBoolean(activity, PreferenceUtil.SUBSCRIBE)) {
            AdsManager.bannerAds(findViewById(R.id.bannerLayout));
        }

        AdsManager.interstitialShow(2);

        //backImageView
        findViewById(R.id.backImageView).setOnClickListener(this);
        //checkBox
        checkBoxMain = (CheckBox) findViewById(R.id.checkBox);
        //buttonsLayout
        buttonsLayout = (LinearLayout) findViewById(R.id.buttonsLayout);
        buttonsLayout.setVisibility(View.GONE);
        //btnCancel
        (findViewById(R.id.cancel)).setOnClickListener(this);
        //clear
        (findViewById(R.id.clear)).setOnClickListener(this);
        //txtNoData
        txtNoData = (TextView) findViewById(R.id.txtNoData);

        //historyList
        historyRecyclerView = (RecyclerView) findViewById(R.id.historyList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        historyRecyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(historyRecyclerView.getContext(), mLayoutManager.getOrientation());
        historyRecyclerView.addItemDecoration(dividerItemDecoration);

        // All screen state comes from this single read. The list is not reloaded later, so history
        // changed elsewhere appears only when the activity is created again.
        historyModelList = new DatabaseHandler(activity).getHistory();

        if (historyModelList.size() > 0) {
            myHistoryAdapter = new MyHistoryAdapter();
            historyRecyclerView.setAdapter(myHistoryAdapter);
            historyRecyclerView.setVisibility(View.VISIBLE);
            checkBoxMain.setVisibility(View.VISIBLE);
            txtNoData.setVisibility(View.GONE);
        } else {
            historyRecyclerView.setVisibility(View.GONE);
            checkBoxMain.setVisibility(View.GONE);
            txtNoData.setVisibility(View.VISIBLE);
        }

        checkBoxMain.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backImageView:
                onBackPressed();
                break;
            // Ticking the master checkbox checks every disconnected entry; unticking it unchecks
            // everything, and connected entries are always cleared. The buttons become visible
            // only if at least one entry got checked. For example, three entries with one
            // connected gives two checked and the buttons shown, while a list where every entry is
            // connected shows no buttons even with the master ticked.
            case R.id.checkBox:
                buttonsLayout.setVisibility(View.GONE);
                for (int i = 0; i < historyModelList.size(); i++) {
                    if (checkBoxMain.isChecked() && historyModelList.get(i).getIsConnected() == ConstantsVar.DISCONNECTED_INT) {
                        buttonsLayout.setVisibility(View.VISIBLE);
                        historyModelList.get(i).setChecked(true);
                    } else {
                        historyModelList.get(i).setChecked(false);
                    }
                }
                myHistoryAdapter.notifyDataSetChanged();
                break;
            // Cancel closes the activity, the same way as the back image.
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.clear:
                showClearConfirmation();
                break;
        }
    }

    /**
     * Collects the checked entries; if there are none it shows a toast and returns without a
     * dialog. Otherwise it builds a confirmation dialog, shown only while the activity is not
     * finishing.
     */
    private void showClearConfirmation() {
        // The selection is copied into its own list so the Clear listener can iterate it while
        // removing items from historyModelList. A for-each over historyModelList itself would
        // throw ConcurrentModificationException on the first removal.
        final List<HistoryModel> idsList = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < historyModelList.size(); i++) {
            if (historyModelList.get(i).isChecked()) {
                idsList.add(historyModelList.get(i));
                selected++;
            }
        }
        if (idsList.size() == 0) {
            Utility.ToastMassage("No selected history of delete !!!");
            return;
        }
        final int finalSelected = selected;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Clear History");
        alert.setMessage("Are you sure you want to clear history?");
        alert.setPositiveButton("Clear", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                DatabaseHandler dbHistory = new DatabaseHandler(activity);
                for (HistoryModel history : idsList) {
                    // The position is read before removal so notifyItemRemoved reports where the
                    // item was. notifyItemRangeChanged then rebinds the rows after it, whose
                    // positions shifted down by one. For example, removing index 1 of 4 leaves 3
                    // items, and rows from index 1 onward are refreshed.
                    int index = historyModelList.indexOf(history);
                    dbHistory.deleteHistory(history.getId());
                    historyModelList.remove(history);
                    myHistoryAdapter.notifyItemRemoved(index);
                    myHistoryAdapter.notifyItemRangeChanged(index, historyModelList.size());
                }
                if (historyModelList.size() == 0) {
                    Utility.ToastMassage("All history clear !!!");
                    historyRecyclerView.setVisibility(View.GONE);
                    checkBoxMain.setVisibility(View.GONE);
                    txtNoData.setVisibility(View.VISIBLE);
                } else if (finalSelected == 0) {
                    Utility.ToastMassage("No history deleted !!!");
                } else if (finalSelected > 0) {
                    Utility.ToastMassage("Selected history clear !!!");
                }
                // Only checked entries were removed, so no remaining entry is checked, and the
                // master checkbox and buttons are reset to match.
                checkBoxMain.setChecked(false);
                buttonsLayout.setVisibility(View.GONE);

                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        if (!isFinishing())
            alert.create().show();
    }

    /**
     * Binds each HistoryModel at the same index in historyModelList and keeps no copy of its own,
     * so getItemCount follows the shared list.
     */
    private class MyHistoryAdapter extends RecyclerView.Adapter<MyHistoryAdapter.SubHolder> {

        public MyHistoryAdapter() {

        }

        @Override
        public SubHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
            return new SubHolder(v);
        }

        @Override
        public void onBindViewHolder(final SubHolder viewHolder, final int position) {
            //imgFlag
            Utility.setImageCountry(activity, historyModelList.get(position).getCountryCode(), viewHolder.imgFlag);
            //txtCountryName
            viewHolder.txtCountryName.setText(Utility.getCountryName(historyModelList.get(position).getCountryCode()));
            //txtIpAddress
            viewHolder.txtIpAddress.setText(historyModelList.get(position).getIpAddress());
            viewHolder.txtIpAddress.setSelected(true);
            //txtDateAndTime
            if (historyModelList.get(position).getIsConnected() == ConstantsVar.CONNECTED_INT) {
                viewHolder.txtDateAndTime.setText(historyModelList.get(position).getConnectedTime());
            } else {
                viewHolder.txtDateAndTime.setText(historyModelList.get(position).getConnectedTime() + " To " + historyModelList.get(position).getDisconnectedTime());
            }
            viewHolder.txtDateAndTime.setSelected(true);

            // Set from the model on every bind because holders are recycled and would otherwise
            // keep an earlier row's checkbox state.
            if (historyModelList.get(position).isChecked()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }

            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A connected entry refuses selection: the click is undone and no other state
                    // changes.
                    if (historyModelList.get(position).getIsConnected() == ConstantsVar.CONNECTED_INT) {
                        Utility.ToastMassage("You can not delete currently connected history !!!");
                        viewHolder.checkBox.setChecked(false);
                        return;
                    }

                    historyModelList.get(position).setChecked(viewHolder.checkBox.isChecked());

                    buttonsLayout.setVisibility(View.GONE);
                    // check ends true only if every entry is checked. The loop stops at the first
                    // unchecked one, and an empty list leaves it false. Connected entries can't be
                    // checked, so the master checkbox is never turned on here while any connected
                    // entry exists.
                    boolean check = false;
                    for (int j = 0; j < historyModelList.size(); j++) {
                        if (!historyModelList.get(j).isChecked()) {
                            check = false;
                            break;
                        }
                        check = true;
                    }

                    for (HistoryModel history : historyModelList) {
                        if (history.isChecked()) {
                            buttonsLayout.setVisibility(View.VISIBLE);
                            break;
                        }
                    }

                    if (check) {
                        checkBoxMain.setChecked(true);
                    } else {
                        checkBoxMain.setChecked(false);
                    }
                    notifyDataSetChanged();
                }
            });
        }

        class SubHolder extends RecyclerView.ViewHolder {

            ImageView imgFlag;
            TextView txtCountryName;
            TextView txtIpAddress;
            TextView txtDateAndTime;
            CheckBox checkBox;

            SubHolder(View itemView) {
                super(itemView);
                imgFlag = (ImageView) itemView
                        .findViewById(R.id.imgFlag);
                txtCountryName = (TextView) itemView
                        .findViewById(R.id.txtCountryName);
                txtIpAddress = (TextView) itemView
                        .findViewById(R.id.txtIpAddress);
                txtDateAndTime = (TextView) itemView
                        .findViewById(R.id.txtDateAndTime);
                checkBox = (CheckBox) itemView
                        .findViewById(R.id.checkBox);
            }
        }

        @Override
        public int getItemCount() {
            return historyModelList.size();
        }
    }
}
