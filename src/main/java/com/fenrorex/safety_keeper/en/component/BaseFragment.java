/*
 * Abstract base for the app's fragments that ties their lifecycle to four subclass hooks.
 * onAttachContext runs on attach, and initFragment runs at the end of onCreate, after the shared
 * dialog, repository, loading dialog and history store are built. setupView receives the newly
 * inflated layout, and release runs on detach. The class also holds a result callback that other
 * code can set and read, and a toast helper that replaces any toast it showed earlier.
 */
package com.fenrorex.safety_keeper.en.component;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import utils.CSLog;

import app.map.js.ResultCallback;
import app.history.SearchHistoryDb;
import app.history.SubwayRepository;

/**
 * app의 fragment에서 상속
 */
public abstract class BaseFragment extends Fragment {


    /**
     * Inflated in onCreateView and passed in by the subclass constructor.
     */
    public int layoutRes; // 상속받는 frag의 layout 정보
    public TrainSelectDialog dialog;
    public ResultCallback resultHandler;
    public Toast toast;

    public SubwayRepository apiClient;


    public final String tag = getClass().getSimpleName();
    public SearchHistoryDb storage;
    public LoadingDialog loadingDialog;


    public abstract void initFragment(Bundle savedInstanceState);
    public abstract void setupView(View v, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
    public abstract void release();

    public abstract void onAttachContext(Context context);
    public BaseFragment(int layoutRes) {

        this.layoutRes = layoutRes;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        onAttachContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // getContext is available here because onAttach has already run. These objects are rebuilt
        // each time the fragment is created.
        dialog = new TrainSelectDialog(getContext());
        apiClient = new SubwayRepository(getContext());
        loadingDialog = new LoadingDialog(getContext());

        storage = new SearchHistoryDb(getContext());
        
        // Sets the flag on the host activity's window, so it affects the whole screen rather than
        // just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 화면 켜짐 유지
        initFragment(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(layoutRes, container, false);
        setupView(v, inflater, container, savedInstanceState);

        return v;
    }

    @Override
    public void onDetach() {

        super.onDetach();
        // Runs after the framework's detach and mirrors onAttachContext on attach.
        release();
        CSLog.i(tag, "onDetach");
    }

    /******************************************INTERFACE********************************************/

    public ResultCallback getResultHandler() {

        return resultHandler;
    }

    public void setResultHandler(ResultCallback resultHandler) {

        this.resultHandler = resultHandler;
    }

    /******************************************UTILITY**********************************************/
    public void showToast(String msg) {

        try{
            // Cancelling the previous toast means rapid calls show only the latest message instead
            // of queueing.
            if (toast != null) {

                toast.cancel();
            }

            // getActivity is null once the fragment is detached. Any exception from that is caught
            // and logged, so the message is simply not shown.
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
            toast.show();
        } catch(NullPointerException exception) {

            CSLog.e(tag, "data null error 108");
        } catch(Exception exception) {

            CSLog.e(tag, "exception error 111");
        }
    }

    public void showDebugToast(String msg) {

        // Shown only when logging is enabled; otherwise the message is dropped.
        if (CSLog.IS_LOG) {

            showToast(msg);
        }
    }
}
