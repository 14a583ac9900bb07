/*
 * Backs a list of video files given as path strings. Each row shows the file name, a type label
 * taken from the extension and a Glide thumbnail, plus a menu button offering play, share and
 * delete. Play and share hand the file to other apps through a FileProvider content URI with a
 * read grant. Deleting removes the file and its path from the list, refreshes the rows and passes
 * the list to the OnListChangedListener so the caller can react, for example to an empty gallery.
 */
package com.telvoria.multivideocompressor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class VideoAdapter extends BaseAdapter
{
    private Activity activity;
    private static LayoutInflater inflater = null;
    /**
     * Once the constructor runs, this is the caller's own list, so removals made here by delete
     * are also seen by whoever passed it in.
     */
    ArrayList<String> videoPaths = new ArrayList<>();
    SparseBooleanArray selectedItems;
    int itemWidth;
    OnListChangedListener listener;
    /**
     * One retriever is reused for every row; getView uses it only to test whether a path can be
     * opened as media.
     */
    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    /**
     * The list is stored by reference, not copied. The listener is called after each successful
     * delete without a null check, so it must not be null.
     */
    public VideoAdapter(Activity a, ArrayList<String> list, OnListChangedListener listChangedListener)
    {
        activity = a;
        videoPaths = list;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray( videoPaths.size());
        listener = listChangedListener;
    }

    /**
     * Wraps the file in a content URI from the provider whose authority is the package name plus
     * ".provider". FileProvider throws if no provider with that authority is declared. The
     * read-permission flag lets the app picked in the chooser open the URI.
     */
    public void shareVideo(String subject, String filePath)
    {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(filePath));
        shareIntent.putExtra(Intent.EXTRA_STREAM,  uri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(shareIntent, "SHare Video"));
    }
    public int getCount()
    {
        return videoPaths.size();
    }

    /**
     * Returns the position itself rather than the path; callers that need the path read videoPaths
     * at that index.
     */
    public Object getItem(int position)
    {
        return position;
    }
    public long getItemId(int position)
    {
        return position;
    }
    public interface OnListChangedListener
    {
        void onListChanged(ArrayList<String> arrayList);
    }
    /**
     * Full screen width and 15 px padding are applied only when a row is first inflated; reused
     * rows keep them. The menu click listener is replaced on every bind, so the menu always acts
     * on the position most recently bound to this row.
     */
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final ViewHolder viewHolder;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        itemWidth = dm.widthPixels;

        if (convertView == null)
        {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_videogallary, parent, false);
            viewHolder = new ViewHolder();

            convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, AbsListView.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(15, 15, 15, 15);
            viewHolder.iconView = convertView.findViewById(R.id.imgIcon);
            viewHolder.shareButton = convertView.findViewById(R.id.imgShare);
            viewHolder.titleView = convertView.findViewById(R.id.txtTitle);
            viewHolder.durationView = convertView.findViewById(R.id.txtDuration);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleView.setText(new File(videoPaths.get(position)).getName());
        // setDataSource acts as a probe: if the path cannot be opened as media it throws and the
        // label reads "unknown". Otherwise the label is the text after the last dot, so "clip.mp4"
        // gives "Type : mp4". For a name with no dot, lastIndexOf gives -1, the start index
        // becomes 0 and the whole name is shown.
        try
        {
            retriever.setDataSource(activity, Uri.parse(videoPaths.get(position)));
            viewHolder.durationView.setText("Type : "+new File(videoPaths.get(position)).getName().substring(new File(videoPaths.get(position)).getName().lastIndexOf(".")+1));
        }
        catch(Exception e)
        {
            viewHolder.durationView.setText("unknown");
        }
        viewHolder.shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The popup is anchored to this row's button, and R.menu.menu_creation supplies
                // the play, share and delete items handled below.
                PopupMenu popup = new PopupMenu(activity, viewHolder.shareButton);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_creation, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        switch (item.getItemId())
                        {
                            case R.id.menu_play:

                                Intent videoIntent = new Intent();
                                // Opens the file in any app that handles ACTION_VIEW for video,
                                // granting it read access to the content URI for this intent.
                                videoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Uri videoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(videoPaths.get(position)));
                                videoIntent.setAction(Intent.ACTION_VIEW);
                                videoIntent.setDataAndType(videoUri, "video/*");
                                videoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(videoIntent);
                                break;

                            case R.id.menu_share:
                                shareVideo("Share", videoPaths.get(position));
                                break;
                            // Asks for confirmation first; only the Yes button removes anything,
                            // and No just cancels the dialog.
                            case R.id.menu_delete:
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("Are you sure to delete ?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // position was captured when this row was bound. A file
                                        // that cannot be deleted keeps its entry; otherwise the
                                        // entry is removed, and notifyDataSetChanged rebinds the
                                        // rows so later positions are refreshed.
                                        File file = new File(videoPaths.get(position));
                                        if (file.exists() && !file.delete())
                                        {
                                            return;
                                        }
                                        videoPaths.remove(position);
                                        notifyDataSetChanged();
                                        if (videoPaths.size() == 0)
                                        {
                                            Toast.makeText(activity, "No Video Found..", Toast.LENGTH_LONG).show();
                                        }
                                        listener.onListChanged(videoPaths);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.cancel();
                                    }
                                });
                                builder.create().show();
                                break;
                        }
                        // Returns true for every item, including ids not matched above, so the
                        // click always counts as handled.
                        return true;
                    }
                });
                popup.show();
            }
        });
        // Glide loads the path into the icon, cropped to fill it, and shows R.drawable.medium_icon
        // until the frame is ready.
        Glide.with(activity).load(videoPaths.get(position)).centerCrop().placeholder(R.drawable.medium_icon).crossFade().into(viewHolder.iconView);
        System.gc();
        return convertView;
    }

    /**
     * Caches the four child views of an inflated row in the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder
    {
        ImageView iconView;
        ImageView shareButton;
        TextView titleView;
        TextView durationView;
    }

}
