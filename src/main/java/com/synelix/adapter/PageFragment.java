/*
 * Shows one pager page: a vertically scrolling RecyclerView of the items Globals holds for this
 * page number, with a fast-scroll decoration and a back button. The page number travels through
 * the fragment arguments set in newInstance and is read back in onCreate, so fragments must be
 * built through newInstance. The back button is shown only when the SAVE_PAGE preference for this
 * page is non-empty; pressing it posts a FOLDER event and hides the button. swapData refreshes the
 * adapter in place and re-checks that preference.
 */
package com.synelix.adapter;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.synelix.libs.utils.InterfaceUtils;
import com.synelix.libs.utils.Utils;
import com.synelix.musicplayerpro.R;
import com.synelix.utils.Globals;
import com.synelix.utils.KeyUtils;
import com.synelix.view.FastScrollRecyclerViewItemDecoration;

public class PageFragment extends Fragment {

    public static final String ARG_PAGE = "ARG_PAGE";
    public int mPage;
    private MainAdapter mAdapter;
    private FloatingActionButton imgBack;

    public static PageFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        PageFragment fragment = new PageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs onCreateView to have run, because mAdapter is only assigned there; imgBack and the
     * activity are null-checked because the view or its host may already be gone.
     */
    public void swapData(boolean isSelect) {
        mAdapter.mIsSelect = isSelect;
        mAdapter.swap(Globals.getInstance().getItems(mPage));
        if(imgBack!=null && getActivity()!=null) {
            if (Utils.getStringPreferences(getActivity().getApplicationContext(),KeyUtils.SAVE_PAGE+mPage).equals("")){
                imgBack.setVisibility(View.GONE);
            }else{
                imgBack.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater
                .inflate(R.layout.group_gridview, container, false);

        RecyclerView gridView = view.findViewById(R.id.gridView);
        imgBack = view.findViewById(R.id.imgBack);


        mAdapter = new MainAdapter(getActivity(), Globals.getInstance().getItems(mPage),mPage);

        // initialize your RecyclerView
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        gridView.setLayoutManager(linearLayoutManager);
        gridView.setAdapter(mAdapter);

        FastScrollRecyclerViewItemDecoration decoration = new FastScrollRecyclerViewItemDecoration(getContext());
        gridView.addItemDecoration(decoration);
        gridView.setItemAnimator(new DefaultItemAnimator());

        // The preference key is SAVE_PAGE followed by the page number, e.g. page 5 reads SAVE_PAGE
        // + "5"; an empty value hides the button.
        if (Utils.getStringPreferences(getActivity().getApplicationContext(),KeyUtils.SAVE_PAGE+mPage).equals("")){
            imgBack.setVisibility(View.GONE);
        }else{
            imgBack.setVisibility(View.VISIBLE);
        }
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two-element event with type FOLDER and value "-1", sent through InterfaceUtils
                // before the button hides itself.
                String[] fData = new String[2];
                fData[0] = KeyUtils.FOLDER;
                fData[1] = "-1";
                InterfaceUtils.sendEvent(fData);
                v.setVisibility(View.GONE);
            }
        });

        return view;
    }
}
