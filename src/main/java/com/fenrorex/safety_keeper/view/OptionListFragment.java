/*
 * Shows a list of options and reports the user's choice through OptionSelectListener. Tapping a
 * row passes that row's String[] from the adapter, while the close button or a released back key
 * passes null. Callers set the items and the listener before the view is built, because setupView
 * hands the items to the adapter once and the handlers call the listener directly.
 */
package com.fenrorex.safety_keeper.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.adapter.SimpleTextAdapter;
import app.base.BaseFragment;

import com.fenrorex.safety_keeper.R;

import java.util.ArrayList;

/**
 * 항목 선택 목록 화면
 */

@SuppressLint("ValidFragment")
public class OptionListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    // 멤버 변수
    public final String logTag = getClass().getSimpleName();
    /**
     * Receives the outcome; a null result means the list was closed without a choice.
     */
    public OptionSelectListener listener;
    public ImageView closeButton;
    public SimpleTextAdapter adapter;
    /**
     * A raw list handed to the adapter; onItemClick casts each entry back to String[], so the
     * elements must be String arrays.
     */
    public ArrayList items;

    // 이벤트 리스너
    public interface OptionSelectListener {
        void onOptionSelected(String[] result);
    }

    public OptionListFragment() {
        super(R.layout.dialog_all_options);
    }

    @Override
    public void onInit(Bundle savedInstanceState) {

    }

    @Override
    public void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        closeButton = (ImageView) view.findViewById(R.id.dialog_cancel);
        closeButton.setOnClickListener(this);

        adapter = new SimpleTextAdapter(getContext());
        // The items are passed on only here, so a list given to setItems after the view is built
        // does not reach the adapter.
        adapter.setItems(items);

        ListView listView = (ListView) view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        // The root view must be focusable in touch mode and hold focus to receive key events, or
        // the back key listener below never fires.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back is consumed on both the down and up events so the host does not also handle
                // it, but the listener is told only once, on the up event.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        listener.onOptionSelected(null);
                    }
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void releaseResources() {

    }

    @Override
    public void initWithContext(Context context) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_cancel) {
            listener.onOptionSelected(null);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The adapter item at the tapped position is cast to String[]; any other element type
        // throws ClassCastException here.
        String[] result = (String[]) adapter.getItem(position);
        listener.onOptionSelected(result);
    }

    /**
     * 항목을 대입
     *
     * @param items
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }

    /**
     * 결과 리스너 대입
     *
     * @param listener
     */
    public void setListener(OptionSelectListener listener) {
        this.listener = listener;
    }
}
