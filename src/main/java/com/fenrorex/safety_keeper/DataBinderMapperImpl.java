package com.fenrorex.safety_keeper;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    public static final SparseIntArray EMPTY_KEY_TO_ID = new SparseIntArray(0);

    @Override
    public List collectDependencies() {
        final ArrayList result = new ArrayList(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.fenrorex.safety_keeper.en.DataBinderMapperImpl());
        return result;
    }
}
