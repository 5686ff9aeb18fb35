/*
 * Builds list rows from parallel arrays of titles, two description lines and file paths, all
 * indexed by the row position, so each array must be at least as long as the title array that sets
 * the row count. Tapping a row's thumbnail starts VideoPlayer with the video path, a sibling .INF
 * path and a table name derived from the title. The delete button asks for confirmation, removes
 * the video together with its .PNG, .INF and .INF-journal siblings, and then restarts
 * VDOListActivity so the list is rebuilt. Every derived name cuts the last four characters of a
 * path or title, so each one is assumed to end in a four-character extension such as ".MP4".
 */
package com.application.dps.freetravelercamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class LoadArrayAdapter extends ArrayAdapter<String> {
    private final Activity context;
    private final String[] title;
    private final String[] desc1;
    private final String[] desc2;
    private final String[] filepath;

    public LoadArrayAdapter(Activity context, String[] t, String[] d1,String[] d2,String[] fp) {
        // Only the title array reaches the superclass, so its length alone decides how many rows
        // exist.
        super(context, R.layout.row_layout, t);
        this.context = context;
        this.title = t;
        this.desc1 = d1;
        this.desc2 = d2;
        this.filepath = fp;
    }

    /**
     * Inflates a new row on every call instead of reusing the passed-in view, and wires both click
     * listeners to the final position captured here.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        Log.d("MyarrayAdapter", "Create new");
        final ViewHolder viewHolder;

        view = context.getLayoutInflater().inflate(R.layout.row_layout, null, true);
        viewHolder = new ViewHolder();
        viewHolder.tvTitle      = view.findViewById(R.id.tvFileName);
        viewHolder.tvDesc1      = view.findViewById(R.id.tvFileSize);
        viewHolder.tvDesc2      = view.findViewById(R.id.tvFileDuration);
        viewHolder.imgThumbnail = view.findViewById(R.id.Thumbnail);
        viewHolder.imgThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Swaps the extension for .INF and turns the title into a table name; for example,
                // path "/v/VDO_1.MP4" gives "/v/VDO_1.INF" and title "VDO_1.MP4" gives "TB_1",
                // with replace changing every "VDO_" in the title.
                String strHistTable = filepath[position].substring(0,filepath[position].length()-4)+".INF";
                String strTBname = title[position].substring(0,title[position].length()-4).replace("VDO_", "TB_");

                Intent intent = new Intent(context,VideoPlayer.class);
                intent.putExtra("filename",filepath[position]);
                intent.putExtra("dbname",strHistTable);
                intent.putExtra("tbname",strTBname);
                context.startActivity(intent);


            }
        });
        viewHolder.btnDelete    = view.findViewById(R.id.btndelete);
        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                try {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                            .setTitle(context.getResources().getString(R.string.dialog_title_confirm_dialog))
                            .setMessage("[" + title[position] + "]\n" + context.getResources().getString(R.string.dialog_msg_delete_item_hist))
                            .setPositiveButton(context.getResources().getString(R.string.button_yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {

                                    // Each delete's result is ignored, so a sibling that does not
                                    // exist is simply skipped and the toast still shows.
                                    File TestFile = new File(filepath[position]);
                                    File PngFile = new File(filepath[position].substring(0, filepath[position].length() - 4) + ".PNG");
                                    File DbFile = new File(filepath[position].substring(0,filepath[position].length()-4) + ".INF");
                                    File DbJournalFile = new File(filepath[position].substring(0,filepath[position].length()-4) + ".INF-journal");
                                    TestFile.delete();
                                    PngFile.delete();
                                    DbFile.delete();
                                    DbJournalFile.delete();
                                    Toast.makeText(context, context.getResources().getString(R.string.txthistorydeleted), Toast.LENGTH_LONG).show();
                                    dialog.dismiss();

                                    // Starting the list activity again and finishing this one is
                                    // how the list reloads without the deleted entry.
                                    Intent refresh = new Intent(context, VDOListActivity.class);
                                    context.startActivity(refresh);
                                    context.finish();

                                }
                            }).setNegativeButton(context.getResources().getString(R.string.button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        viewHolder.tvTitle.setText(title[position]);
        viewHolder.tvDesc1.setText(desc1[position]);
        viewHolder.tvDesc2.setText(desc2[position]);
        // MICRO_KIND is used only if the stored PNG cannot be read and the thumbnail has to come
        // from the video.
        viewHolder.imgThumbnail.setImageBitmap(createThumbnailFromPath(filepath[position],
                MediaStore.Images.Thumbnails.MICRO_KIND));

        return view;
    }

    /**
     * Groups one row's views; it is built fresh in getView and not stored on the view.
     */
    static class ViewHolder {
        TextView  tvTitle;
        TextView  tvDesc1;
        TextView  tvDesc2;
        ImageView imgThumbnail;
        ImageButton btnDelete;
    }

    /**
     * Tries three sources in turn: the sibling .PNG scaled to 72 by 72, then a frame taken from
     * the video itself, then the notfound drawable, so the result is never null.
     */
    private Bitmap createThumbnailFromPath(String filePath, int type) {

        String strImgPath = filePath.substring(0,filePath.length()-4) + ".PNG";

        //from storage
        Bitmap bitmap = BitmapFactory.decodeFile(strImgPath);
        // extractThumbnail returns null when the decode above failed, which lets the null check
        // below move on to the video.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 72, 72);

        if(bitmap == null) {
            //create from video
            bitmap = ThumbnailUtils.createVideoThumbnail(filePath, type);
            if(bitmap == null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notfound);
            }
        }
        return bitmap;
    }
}
