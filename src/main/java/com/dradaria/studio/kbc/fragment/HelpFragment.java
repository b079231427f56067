package com.dradaria.studio.kbc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dradaria.studio.kbc.R;

/**
 * How to play: the questions, the prize ladder with its fall-back levels, and the lifelines.
 */
public class HelpFragment extends Fragment {
    public HelpFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }
}
