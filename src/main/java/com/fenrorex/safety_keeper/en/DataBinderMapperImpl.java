package com.fenrorex.safety_keeper.en;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

/**
 * Data binding mapper for this module; collectDependencies chains the base adapters mapper.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    public static final SparseIntArray EMPTY_MAP = new SparseIntArray(0);

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        // The list holds only the base adapters mapper, so bindings are also looked up through it.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
