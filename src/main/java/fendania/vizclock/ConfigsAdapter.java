/*
 * Shows a list of ConfigModel items as RecyclerView rows, each with a name, creator, description,
 * a screenshot loaded by Glide and a border when the item is selected. Tapping a row opens a popup
 * menu. Edit and apply post EventBus events, upload starts UploadConfigActivity, delete removes
 * the row with a Snackbar undo, and copy saves a timestamped duplicate and appends it. The adapter
 * keeps the list reference it was given, so addItem, removeItem and updateSelectedItem change the
 * caller's list object directly, each followed by the matching notify call.
 */
package fendania.vizclock;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import fendania.vizclock.Wallpaper.PreviewPreferences;

public class ConfigsAdapter extends RecyclerView.Adapter<ConfigsAdapter.ViewHolder> {

    private static final String TAG = ConfigsAdapter.class.getSimpleName();

    /**
     * getItemCount reports zero when this is null; the other methods index into it directly.
     */
    private ArrayList<ConfigModel> data;
    private Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView tvConfigName;
        public final TextView tvConfigCreator;
        public final TextView tvConfigDescription;
        public final ConstraintLayout clConfigs;
        public final ImageView ivConfigScreenshot;
        public final FrameLayout flConfigBorder;

        public ViewHolder(View v) {
            super(v);

            tvConfigName = v.findViewById(R.id.tvConfigName);
            tvConfigCreator = v.findViewById(R.id.tvConfigCreator);
            tvConfigDescription = v.findViewById(R.id.tvConfigDescription);
            clConfigs = v.findViewById(R.id.clConfigs);
            ivConfigScreenshot = v.findViewById(R.id.ivConfigScreenshot);
            flConfigBorder = v.findViewById(R.id.flConfigBorder);
        }
    }

    public ConfigsAdapter(ArrayList<ConfigModel> data, Context context) {
        this.context = context;
        this.data = data;
    }

    /**
     * index may be from 0 to size; passing size appends the item, which is how copy adds its new
     * row.
     */
    public void addItem(ConfigModel item, int index) {
        data.add(index, item);
        notifyItemInserted(index);
    }

    /**
     * Replaces the whole reference and redraws every row, since no per-item change information is
     * available.
     */
    public void updateData(ArrayList<ConfigModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ConfigsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycleritem_config, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final ConfigsAdapter.ViewHolder holder, int position) {
        final ConfigModel config = data.get(position);
        holder.tvConfigName.setText(config.getName());
        holder.tvConfigCreator.setText(config.getCreator());
        holder.tvConfigDescription.setText(config.getDescription());

        // Set again on every bind, so a recycled holder drops the previous row's listener; config
        // is captured as it was at bind time.
        holder.clConfigs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final PopupMenu popup = new PopupMenu(context, holder.clConfigs);
                popup.getMenuInflater().inflate(R.menu.menu_config, popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.configMenuEdit:
                                EventBus.getDefault().post(new ConfigEditEvent(config.getName()));
                                return true;
                            case R.id.configMenuApply:
                                // getAdapterPosition gives the row's position when the menu is
                                // clicked, which can differ from the bind-time position after
                                // inserts or removals above it.
                                EventBus.getDefault().post(new ConfigApplyEvent(config, holder.getAdapterPosition()));
                                return true;
                            case R.id.configMenuDelete:
                                doDelete(config, holder, holder.getAdapterPosition());
                                return true;
                            case R.id.configMenuCopy:
                                // The millisecond suffix keeps copies distinct, e.g. two copies
                                // made a second apart differ by about 1000 in the suffix.
                                String newConfigName = "ConfigName" + System.currentTimeMillis();
                                L.log(L.DEBUG, TAG, "Copying config: " + config.getName() + ", to: " + newConfigName);

                                ConfigData.loadDataToPreview(config.getName()); //Load to preview so we can use the preview variables as the copy
                                // Assigned after loadDataToPreview, so this path is the value
                                // PreviewPreferences holds when Tools.saveConfig runs below.
                                PreviewPreferences.strScreenShotLocation = FileUtils.getImageDir(context) + newConfigName + "_screenshot.png";
                                L.log(L.DEBUG, TAG, "New screenshot location: " + PreviewPreferences.strScreenShotLocation);
                                try {
                                    L.log(L.DEBUG, TAG, "Copying screenshot from : " + config.getStrScreenShotLocation() + " to: " + PreviewPreferences.strScreenShotLocation);
                                    FileUtils.copyFile(config.getStrScreenShotLocation(), PreviewPreferences.strScreenShotLocation);

                                } catch (IOException e) {
                                    // The error event is posted, but execution still continues to
                                    // save and add the copied config.
                                    EventBus.getDefault().post(new ShowCopyConfigErrorEvent(config.getName()));
                                    L.log(L.ERROR, TAG, "Failed to copy controller", e);
                                    e.printStackTrace();
                                }
                                // The copy is saved with an empty creator and description.
                                ConfigModel configModel = Tools.saveConfig(newConfigName, "", "");
                                addItem(configModel, data.size());//Save the config as a new config
                                return true;
                            case R.id.configMenuUpload:
                                Intent intent = new Intent(context, UploadConfigActivity.class);
                                intent.putExtra(UploadConfigActivity.EXTRA_CONFIG_NAME, config.getName());
                                context.startActivity(intent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
            }
        });

        L.log(L.INFO, TAG, "Loading screenshot for: " + config.getName() + " from: " + config.getStrScreenShotLocation());

        // The placeholder icon shows until the file at this path loads; DiskCacheStrategy.ALL
        // keeps both the original and the resized image in Glide's disk cache.
        Glide.with(context)
                .load(config.getStrScreenShotLocation())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon)
                .crossFade()
                .into(holder.ivConfigScreenshot);

        // Both branches are needed because holders are reused; without the GONE case a recycled
        // row could keep another item's border.
        if (config.isSelected()) {
            holder.flConfigBorder.setVisibility(View.VISIBLE);
        } else {
            holder.flConfigBorder.setVisibility(View.GONE);
        }
    }

    /**
     * index is the row's position at the time of the click, and the undo action reinserts the item
     * at that same position.
     */
    private void doDelete(final ConfigModel savedItem, ViewHolder holder, final int index) {

        // The Snackbar is attached to the row view so it finds the enclosing layout to show in.
        final Snackbar snackbar = Snackbar.make(holder.itemView, "Config Deleted!", Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // Undo writes the captured model back to storage before reinserting it into the
                // list.
                ConfigData.addOrUpdateConfig(savedItem);
                addItem(savedItem, index);
            }
        });
        snackbar.show();

        // The row leaves the list before the stored config is deleted; the Snackbar is already
        // showing by then.
        removeItem(index);
        ConfigData.deleteConfig(savedItem.getName());
    }

    private void removeItem(int index) {
        data.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView draws no rows.
        return data == null ? 0 : data.size();
    }

    /**
     * Example: with item 2 selected and newPosition 5, item 2 is cleared, rows 2 and 5 are
     * redrawn, and item 5 becomes selected; newPosition must be a valid index.
     */
    public void updateSelectedItem(int newPosition) {
        if (data != null) {
            //Find the old selected and update its selected status
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).isSelected()) {
                    data.get(i).setSelected(false);
                    notifyItemChanged(i);
                    // Stops at the first selected item found, so only one item is cleared per
                    // call.
                    break;
                }
            }
            data.get(newPosition).setSelected(true);
            notifyItemChanged(newPosition);
        }
    }
}
