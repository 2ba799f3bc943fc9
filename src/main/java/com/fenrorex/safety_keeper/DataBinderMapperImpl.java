/*
 * Data binding mapper for the app module that binds no layouts of its own. It lists two other
 * mappers as its dependencies, so lookups for views, layout tags and BR ids can be served by those
 * mappers instead.
 */
package com.fenrorex.safety_keeper;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray EMPTY_KEY_TO_ID = new SparseIntArray(0);

    // The app has no binding layouts (EMPTY_KEY_TO_ID), so no view, layout tag or BR id maps to a binding.
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }

    @Override
    public List collectDependencies() {
        // Each call builds fresh instances of the base adapters mapper and the mapper of the en
        // package, and the capacity of 2 matches these two entries.
        final ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.fenrorex.safety_keeper.en.DataBinderMapperImpl());
        return result;
    }
}
