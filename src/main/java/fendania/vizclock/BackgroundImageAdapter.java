/*
 * RecyclerView adapter that shows thumbnails of earlier background images from a list of
 * PreviousBackgroundModel, loading each file from the image directory with Glide. Tapping a
 * thumbnail posts a BackgroundImageSelectionChangedEvent with that file name on the default
 * EventBus, where a registered subscriber handles the choice. The adapter keeps the caller's list
 * by reference, so the caller's own changes appear only after a notify call, like the ones in
 * updateData and addItemAtPosition.
 */
package fendania.vizclock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BackgroundImageAdapter extends RecyclerView.Adapter<BackgroundImageAdapter.ViewHolder> {
    private static final String TAG = "BackgroundImageAdapter";
    private ArrayList<PreviousBackgroundModel> data;
    private Context context;

    public BackgroundImageAdapter(Context context, ArrayList<PreviousBackgroundModel> data) {
        super();
        this.context = context;
        this.data = data;
    }

    /**
     * Swaps in a new list and rebinds every row, since no finer change information is available.
     */
    public void updateData(ArrayList<PreviousBackgroundModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycleritem_background_image, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        final PreviousBackgroundModel previousBackgroundModel = data.get(position);

        // The path is the image directory string joined directly to the file name.
        File imgFile = new File(FileUtils.getImageDir(context) + previousBackgroundModel.getFilename());
        L.log(L.INFO, TAG, "Loading image file: " + imgFile.getAbsolutePath());
        // The placeholder icon shows until loading finishes. Caching ALL keeps both the source and
        // resized copies on disk, so rebinding a row after scrolling is cheap.
        Glide.with(context)
                .load(imgFile)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.icon)
                .crossFade()
                .into(viewHolder.ivBackgroundImage);

        // The listener is set again on every bind because holders are reused across positions, and
        // each new listener captures the model for the current position.
        viewHolder.ivBackgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new BackgroundImageSelectionChangedEvent(previousBackgroundModel.getFilename()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * pos must lie in 0..size or ArrayList.add throws. notifyItemInserted updates just the new row
     * instead of the whole list.
     */
    public void addItemAtPosition(int pos, PreviousBackgroundModel item) {
        if (data != null) {
            data.add(pos, item);
            notifyItemInserted(pos);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView ivBackgroundImage;

        public ViewHolder(View v) {
            super(v);
            ivBackgroundImage = v.findViewById(R.id.ivBackgroundImage);
        }
    }
}
