/*
 * Inflates fragment_select_channel as this fragment's view. Passing false leaves attaching it to
 * the container to the fragment machinery rather than the inflater.
 */
package com.daltetec.com.xichuangzhu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.daltetec.com.xichuangzhu.R;

public class SelectChannelFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_channel, container, false);
    }
}
