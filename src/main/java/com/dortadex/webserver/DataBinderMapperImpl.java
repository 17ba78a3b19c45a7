package com.dortadex.webserver;

import android.util.SparseIntArray;

import b.k.c_2;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends c_2 {

    static {
        new SparseIntArray(0);
    }

    public DataBinderMapperImpl() {
    }

    @Override
    public List<c_2> a() {
        // A one-element list whose only entry is the base-adapters mapper.
        ArrayList<c_2> list = new ArrayList<>(1);
        list.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return list;
    }
}
