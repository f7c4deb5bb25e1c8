/*
 * Builds three themed, title-less dialogs for list items: a playlist picker, a per-item option
 * menu and a read-only properties sheet. The option menu does not act on a choice itself. Each
 * tapped row packs an action key with the item's position and page into a string array, passes it
 * to InterfaceUtils.sendEvent, and then closes the dialog. The option and properties dialogs both
 * pick their header image through setIcon, which branches on the directory flag and then on the
 * item's type. Only the playlist picker keeps its dialog in the mDialog field; the other two hold
 * theirs in a local.
 */
package com.synelix.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synelix.adapter.MainAdapter;
import com.synelix.libs.utils.InterfaceUtils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import java.util.ArrayList;

public class ViewDialog extends InterfaceUtils {
    /**
     * Holds the dialog from the latest showListDialog call, and each call replaces it. It stays
     * null until that method has run once.
     */
    public Dialog mDialog;

    public void showListDialog(final Activity activity) {
        // Playlists are fetched with an empty string argument, and a synthetic entry is then
        // appended. The "Add playlist" row therefore always comes after every stored playlist, and
        // the list has at least one row even when the database has none.
        ArrayList<ItemModel> playlists = Globals.getInstance().mDatabase.getPlaylists("");

        ItemModel itemModel = new ItemModel();
        itemModel.mDisplayName = "Add playlist";
        itemModel.mName = "Add playlist";
        // The synthetic row gets size "0", the MUSIC type and the playlist drawable so the adapter
        // can draw it like a stored playlist.
        itemModel.mSize = "0";
        itemModel.mType = KeyUtils.MUSIC;
        itemModel.mImageId = R.drawable.ic_playlist;

        playlists.add(itemModel);

        mDialog = new Dialog(activity, R.style.CustomThemeDialog);
        // The title feature must be requested before setContentView, because Android rejects
        // window features requested after content has been added.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.group_gridview);
        mDialog.setCanceledOnTouchOutside(true);

        RecyclerView gridView = mDialog.findViewById(R.id.gridView);
        gridView.setNestedScrollingEnabled(false);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        gridView.setLayoutManager(linearLayoutManager);

        MainAdapter adapter = new MainAdapter(activity, playlists, 100);

        gridView.setAdapter(adapter);
        FloatingActionButton imgBack = mDialog.findViewById(R.id.imgBack);
        // The layout's floating back button is hidden for this dialog only.
        imgBack.setVisibility(View.GONE);
        mDialog.show();
    }

    /**
     * pos and page are final so the click listeners below can copy them into their events. pos
     * identifies the item, and page both changes which rows are visible and is echoed back in
     * every event.
     */
    public void showOptionDialog(final Context context, ItemModel itemModel, final int pos, final int page) {
        final Dialog dialog = new Dialog(context, R.style.CustomThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_option_dialog);
        dialog.setCanceledOnTouchOutside(true);

        // This view id comes from the library's R class rather than the app's, so
        // custom_option_dialog must contain a view under that library id.
        final ImageView imgDialog = dialog.findViewById(com.synelix.ninexgenlibs.R.id.imgDialog);

        final TextView tvOpenWith = dialog.findViewById(R.id.tvOpenWith);
        final TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        final TextView tvDelete = dialog.findViewById(R.id.tvDelete);
        final TextView tvRename = dialog.findViewById(R.id.tvRename);
        final TextView tvAddToFavorite = dialog.findViewById(R.id.tvAddToFavorite);
        final TextView tvShare = dialog.findViewById(R.id.tvShare);
        final TextView tvProperties = dialog.findViewById(R.id.tvProperties);
        final TextView tvAddToPlaylist = dialog.findViewById(R.id.tvAddToPlaylist);

        final RelativeLayout rlOpenWith = dialog.findViewById(R.id.rlOpenWith);
        final RelativeLayout rlAddToFavorite = dialog.findViewById(R.id.rlAddToFavorite);
        final RelativeLayout rlAddToPlaylist = dialog.findViewById(R.id.rlAddToPlaylist);

        tvTitle.setText(itemModel.mName);
        setIcon(context.getApplicationContext(), imgDialog, itemModel);

        // For items whose mMusicType is 1, the Properties and Open-with rows are hidden. This
        // applies on every page.
        if (itemModel.mMusicType == 1) {
            tvProperties.setVisibility(View.GONE);
            rlOpenWith.setVisibility(View.GONE);
        }

        // On page 0 the favorite and add-to-playlist rows are hidden. If mMusicType is 0, Delete
        // is also relabelled "Remove from list", but it still sends KeyUtils.DELETE, so only the
        // page value in the event tells the two meanings apart.
        if (page == 0) {
            rlAddToPlaylist.setVisibility(View.GONE);
            rlAddToFavorite.setVisibility(View.GONE);

            if (itemModel.mMusicType == 0) {
                tvDelete.setText("Remove from list");
            }
        }

        tvOpenWith.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row sends the same layout: {action key, pos, page}, with the numbers
                // turned into decimal strings. For example, pos 3 on page 0 gives {OPEN_WITH, "3",
                // "0"}.
                String[] fData = new String[]{KeyUtils.OPEN_WITH, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fData = new String[]{KeyUtils.DELETE, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fData = new String[]{KeyUtils.RENAME, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvAddToFavorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fData = new String[]{KeyUtils.ADD_TO_FAVORITE, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvProperties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fData = new String[]{KeyUtils.PROPERTIES, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] fData = new String[]{KeyUtils.SHARE, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        tvAddToPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Add-to-playlist sends the PLAYLISTS key and leaves choosing the playlist to
                // whoever receives the event.
                String[] fData = new String[]{KeyUtils.PLAYLISTS, "" + pos, "" + page};
                InterfaceUtils.sendEvent(fData);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Fills a read-only sheet from the item's fields; OK is the only control and it just
     * dismisses.
     */
    public void showPropertiesDialog(Context context, ItemModel itemModel) {
        final Dialog dialog = new Dialog(context, R.style.CustomThemeDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_properties_dialog);
        dialog.setCanceledOnTouchOutside(true);

        final ImageView imgDialog = dialog.findViewById(com.synelix.ninexgenlibs.R.id.imgDialog);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        TextView tvType = dialog.findViewById(R.id.tvType);
        TextView tvPath = dialog.findViewById(R.id.tvPath);
        TextView tvSize = dialog.findViewById(R.id.tvSize);
        TextView tvCreated = dialog.findViewById(R.id.tvCreated);
        TextView tvModified = dialog.findViewById(R.id.tvModified);
        TextView tvOK = dialog.findViewById(com.synelix.ninexgenlibs.R.id.tvOK);

        TextView tvDetailTitle = dialog.findViewById(R.id.tvDetailTitle);
        TextView tvDetail = dialog.findViewById(R.id.tvDetail);

        tvTitle.setText(itemModel.mName);

        // This writes to the caller's item, so the filled-in type stays after the dialog closes.
        // It runs before setIcon, which reads mType.
        if (itemModel.mType == null || itemModel.mType.equals(KeyUtils.NONE)) {
            if (itemModel.mIsDirectory) {
                itemModel.mType = "Folder";
            } else {
                itemModel.mType = "File";
            }
        }

        tvDetailTitle.setText("Details:");
        // Fields are joined by plain concatenation, so a null field prints as the text "null". For
        // example, a track with no artist shows "Artist: null".
        String strDetail = "";
        strDetail = strDetail + "Artist: " + itemModel.mArtist;
        strDetail = strDetail + "\nAlbum: " + itemModel.mAlbum;
        strDetail = strDetail + "\nGenre: " + itemModel.mGenres;
        strDetail = strDetail + "\nDuration: " + itemModel.mTime;
        tvDetail.setText(strDetail);

        // This can show "Folder" or "File" when the type was filled in just above.
        tvType.setText(itemModel.mType);
        tvPath.setText(itemModel.mDir);
        tvSize.setText(itemModel.mSize);
        tvCreated.setText(itemModel.mDate);
        tvModified.setText(itemModel.mModified);

        // setIcon runs after the type fill-in, so it sees the updated mType. A directory still
        // gets the folder icon first, whatever its type.
        setIcon(context.getApplicationContext(), imgDialog, itemModel);

        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Picks the header image in a fixed order: a directory gets the folder drawable, a PICTURES
     * item is loaded from its file path by the shared image loader, and an APK shows the icon read
     * from the archive. Anything else uses the item's mImageId resource. The type checks call
     * equals on the constant, so a null mType falls through to the resource branch instead of
     * throwing.
     */
    private void setIcon(Context context, ImageView imgDialog, ItemModel item) {
        if (item.mIsDirectory) {
            Drawable myIcon = context.getResources().getDrawable(R.drawable.ic_folder1);
            imgDialog.setImageDrawable(myIcon);
        } else if (KeyUtils.PICTURES.equals(item.mType)) {
            String imageUri = "file://" + item.mImageString;
            imageUri = Uri.decode(imageUri);
            Globals.sImageLoader.displayImage(imageUri, imgDialog, Globals.optionsNormal);
        } else if (KeyUtils.APK.equals(item.mType)) {
            PackageManager pm = context.getPackageManager();
            // The APK file at mDir is parsed without installing it. If it cannot be parsed the
            // result is null, and the image view is left as it was.
            PackageInfo packageInfo = pm.getPackageArchiveInfo(item.mDir, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                // loadIcon reads the icon from the paths in ApplicationInfo. Pointing both paths
                // at the archive lets it find resources in an uninstalled APK.
                packageInfo.applicationInfo.sourceDir = item.mDir;
                packageInfo.applicationInfo.publicSourceDir = item.mDir;
                final ApplicationInfo appInfo = packageInfo.applicationInfo;
                Drawable icon = appInfo.loadIcon(pm);
                imgDialog.setImageDrawable(icon);
            }
        } else {
            imgDialog.setImageResource(item.mImageId);
        }
    }

    /**
     * Forwards to the inherited sendEvent, so code holding a ViewDialog can emit the same event
     * arrays as the option menu.
     */
    public void sendData(String[] fData) {
        sendEvent(fData);
    }
}
