/*
 * Binds one ItemModel row of a RecyclerView list. setItem fills the name, size and date texts and
 * calls setIcon to draw the icon and check mark. It then attaches listeners that send taps to
 * setClick or to the shared option dialog on Globals.sVD. setItem stores mIsSelect before setIcon
 * and setClick read it, so selection mode decides whether a tap toggles the item's check state or
 * sends a command array through Globals.sVD.sendData. In pick mode, a tap instead hands the item's
 * directory back to the pick activity and closes the task.
 */
package com.synelix.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.synelix.libs.utils.IntentUtils;
import com.synelix.libs.utils.TouchEffectUtils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;

import java.util.ArrayList;

public class GroupMainView extends RecyclerView.ViewHolder {
    private TextView tvName;
    private TextView tvSize;
    private TextView tvDate;
    private ImageView imgIcon;
    private ImageView imgCheck;

    private View mView;
    private boolean mIsSelect;

    public GroupMainView(View itemView) {
        super(itemView);
        mView = itemView;
        tvName = itemView.findViewById(R.id.tvName);
        tvSize = itemView.findViewById(R.id.tvSize);
        tvDate = itemView.findViewById(R.id.tvDate);
        imgIcon = itemView.findViewById(R.id.imgIcon);
        imgCheck = itemView.findViewById(R.id.imgCheck);
    }

    /**
     * Type 0 shows time and artist, and type 1 hides tvSize and shows mSize in tvDate. tvSize is
     * made visible again only when styleList is 0. With other styles it keeps whatever visibility
     * the holder last had. Listeners are replaced on every bind, so each one captures this call's
     * item, pos and page.
     */
    public void setItem(final ItemModel fItem, int styleList, final int page, final int pos, boolean isSelect, final ArrayList<ItemModel> data, final Activity activity) {
        mIsSelect = isSelect;
        if (fItem.mMusicType == 1) {
            tvSize.setVisibility(View.GONE);
        } else if (styleList == 0) {
            tvSize.setVisibility(View.VISIBLE);
        }
        setIcon(fItem);
        tvName.setText(fItem.mDisplayName);
        if (fItem.mMusicType == 0) {
            tvSize.setText(fItem.mTime + " - ");
            tvDate.setText(fItem.mArtist);
        } else if (fItem.mMusicType == 1) {
            tvDate.setText(fItem.mSize);
        }

        TouchEffectUtils.attach(tvName);
        tvName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                Globals.sVD.showOptionDialog(mView.getContext(), fItem, pos, page);
                return true;
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setClick(fItem, pos, page, data, activity);
            }
        });

        // Rows on page 100 get no icon tap handler here; their name taps go to the page 100 branch
        // in setClick.
        if (page != 100) {
            TouchEffectUtils.attach(imgIcon);
            imgIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Globals.sVD.showOptionDialog(mView.getContext(), fItem, pos, page);
                }
            });
        }
    }

    /**
     * A failure while loading the image or parsing the tint falls back to ic_file. This includes
     * an OutOfMemoryError or an mColor outside Color_Bar's bounds. Type 0 items are tinted with
     * Color_Bar[mColor], and other types get a transparent filter.
     */
    private void setIcon(ItemModel item) {
        try {
            imgIcon.setImageResource(item.mImageId);
            if (item.mMusicType == 0) {
                imgIcon.setColorFilter(Color.parseColor(KeyUtils.Color_Bar[item.mColor]));
            } else {
                imgIcon.setColorFilter(Color.TRANSPARENT);
            }
        } catch (Exception | OutOfMemoryError e) {
            imgIcon.setImageResource(R.drawable.ic_file);
        }
        if (mIsSelect) {
            imgCheck.setVisibility(View.VISIBLE);
            if (item.mIsCheck) {
                imgCheck.setImageResource(R.drawable.ic_check);
            } else {
                imgCheck.setImageResource(R.drawable.ic_un_check);
            }
        } else {
            imgCheck.setVisibility(View.GONE);
        }
    }

    /**
     * Selection mode flips mIsCheck and the check image together. Otherwise the command depends on
     * page and type: page 100 sends PLAYLISTS2 with the name, type 0 sends PLAY_SONG with pos, and
     * type 1 sends FOLDER with pos. Each command ends with the page as text. For example, a song
     * at pos 3 on page 2 sends {PLAY_SONG, "3", "2"}.
     */
    private void setClick(final ItemModel item, final int pos, final int page, final ArrayList<ItemModel> data, final Activity activity) {
        if (mIsSelect) {
            imgCheck.setVisibility(View.VISIBLE);
            if (item.mIsCheck) {
                imgCheck.setImageResource(R.drawable.ic_un_check);
                item.mIsCheck = false;
            } else {
                imgCheck.setImageResource(R.drawable.ic_check);
                item.mIsCheck = true;
            }
            data.set(pos, item);
        } else {
            if (!Globals.sIsPickup) {
                if (page == 100) {
                    // The last row keeps the dialog open and gets a fixed display name before
                    // sending; every other row dismisses the dialog first.
                    if (pos == data.size() - 1) {
                        item.mDisplayName = "Addddddddddd";
                    } else {
                        Globals.sVD.mDialog.dismiss();
                    }
                    String[] fData = {KeyUtils.PLAYLISTS2, item.mDisplayName, page + ""};
                    Globals.sVD.sendData(fData);
                } else if (item.mMusicType == 0) {
                    // The current song list must be set before PLAY_SONG so that pos indexes data.
                    Globals.getInstance().setCurSongs(data);
                    String[] fData = {KeyUtils.PLAY_SONG, "" + pos, page + ""};
                    Globals.sVD.sendData(fData);
                } else if (item.mMusicType == 1) {
                    String[] fData = {KeyUtils.FOLDER, "" + pos, page + ""};
                    Globals.sVD.sendData(fData);
                }
            } else {
                // Pick mode is cleared before the path is returned, so later taps act normally.
                // finishAffinity needs API 16, so older devices end the process instead.
                Globals.sIsPickup = false;
                IntentUtils.backData(Globals.getInstance().mPickActivity, item.mDir);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    activity.finishAffinity();
                } else {
                    System.exit(0);
                }
                Globals.getInstance().mPickActivity = null;
            }
        }
    }
}
