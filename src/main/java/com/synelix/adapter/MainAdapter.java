/*
 * Feeds a RecyclerView with ItemModel rows, each bound through a GroupMainView holder together
 * with the list style, page number, row position, selection flag, the whole list and the activity.
 * The list style comes from the SAVE_LIST preference. It is read when the adapter is built and
 * again on every swap, so the layout choice and the view type follow the stored setting. Each new
 * list also gets a freshly computed name index map, which the fast-scroll side reads through
 * getMapIndex.
 */
package com.synelix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.libs.utils.Utils;
import com.synelix.model.ItemModel;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.ExplorerUtils;
import com.synelix.utils.KeyUtils;
import com.synelix.view.FastScrollRecyclerViewInterface;
import com.synelix.view.GroupMainView;

import java.util.ArrayList;
import java.util.HashMap;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>   implements FastScrollRecyclerViewInterface {
    private LayoutInflater mInflater;
    private Activity mContext;
    private ArrayList<ItemModel> mData;
    private HashMap<String, Integer> mMapIndex;
    private int mStyleList;
    private int mPage;
    /**
     * Selection-mode flag handed to every bound row; PageFragment.swapData sets it just before
     * calling swap, so the refresh that follows applies it.
     */
    boolean mIsSelect ;

    /**
     * Re-reads the style before notifying, so holders created after this call use the current
     * layout, and the index map is recomputed from the new list.
     */
    void swap(ArrayList<ItemModel> list) {
        mStyleList = Utils.getIntPreferences(mContext
                .getApplicationContext(), KeyUtils.SAVE_LIST);
        mData = list;
        mMapIndex = ExplorerUtils.calculateIndexesForName (mData);
        notifyDataSetChanged();
    }

    // data is passed into the constructor
    public MainAdapter(Activity context, ArrayList<ItemModel> data, int page) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mStyleList = Utils.getIntPreferences(mContext
                .getApplicationContext(), KeyUtils.SAVE_LIST);
        mPage = page;
        mIsSelect = false;
        mData = data;
        mMapIndex = ExplorerUtils.calculateIndexesForName (mData);

    }


    // Inflate the layout from XML and return the holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Style 0 picks the detail layout; any other stored value picks the list layout.
        if(mStyleList==0) {
            view = mInflater.inflate(R.layout.group_detail_main, parent, false);
        }else {
            view = mInflater.inflate(R.layout.group_list_main, parent, false);
        }
        return new GroupMainView(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupMainView groupView = (GroupMainView)holder;
        groupView.setItem(mData.get(position),mStyleList,mPage,position, mIsSelect,mData,mContext);

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the list style, so rows of another style get holders with its layout.
        return mStyleList;
    }

    @Override
    public HashMap<String, Integer> getMapIndex() {
        return mMapIndex;
    }
}
