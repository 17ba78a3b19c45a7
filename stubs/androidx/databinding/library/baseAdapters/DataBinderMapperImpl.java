/*
 * Stand-in for the mapper of androidx.databinding:databinding-adapters (base adapters), which no
 * registry reachable here serves: it has no layouts and no dependencies.
 */
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}
