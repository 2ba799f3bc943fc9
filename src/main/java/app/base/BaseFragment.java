/*
 * Base fragment that runs subclass hooks at fixed lifecycle points. onAttach calls initWithContext
 * and onCreate calls onInit. onCreateView inflates layoutRes, logs the train info screen, finds
 * the title view and calls setupView. onDetach calls releaseResources. A single static key
 * listener is shared with BaseActivity's home button.
 */
package app.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.listener.KeyEventListener;
import app.transit.WebLogger;

import com.fenrorex.safety_keeper.R;

import org.json.JSONException;

import utils.CSLog;

public abstract class BaseFragment extends Fragment {
    public int layoutRes = 0;
    public TextView titleView;
    /**
     * Static, so one listener serves every fragment and the activity; the latest setKeyListener
     * call wins.
     */
    public static KeyEventListener keyListener = null;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.initWithContext(context);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.onInit(savedInstanceState);
    }
    public abstract void onInit(Bundle savedInstanceState);
    public abstract void initWithContext(Context context);
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutRes, container, false);
        if(layoutRes == R.layout.activity_train_info){
            WebLogger.getInstance(getActivity()).sendAction("TrainInfoFragment");
        }
        // Null when the layout has no txtTitle, which setTitleText relies on being present.
        titleView = view.findViewById(R.id.txtTitle);
        try {
            this.setupView(view, inflater, container, savedInstanceState);
        } catch (JSONException e) {
            // onCreateView cannot throw checked exceptions, so a JSON failure in setupView becomes
            // an unchecked crash.
            throw new RuntimeException(e);
        }
        return view;
    }
    public abstract void setupView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) throws JSONException;
    @Override
    public void onDetach() {
        super.onDetach();
        this.releaseResources();
    }

    public abstract void releaseResources();
    public KeyEventListener getKeyListener() {
        return keyListener;
    }
    public void setKeyListener(KeyEventListener keyListener) {
        // Writes the static field through the instance, replacing the listener for all fragments.
        this.keyListener = keyListener;
    }
    public BaseFragment(int layout){
        layoutRes = layout;
    }
    public void setTitleText(String text){
        titleView.setText(text);
    }
    public void showToast(String s) {
        try{
            // getActivity() returns null when the fragment is detached; the failure is logged
            // instead of propagating.
            Toast.makeText(this.getActivity(), s, Toast.LENGTH_SHORT).show();
        }catch (NullPointerException npe){
            CSLog.e("BaseFragment", "data null error 108");
        }catch(Exception e){
            CSLog.e("BaseFragment", "exception error 111");
        }
    }
    public BaseFragment() {
    }
}
