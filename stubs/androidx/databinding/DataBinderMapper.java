/*
 * Stand-in for DataBinderMapper of androidx.databinding:databinding-runtime, which no registry
 * reachable here serves in a form this build links. Only what the app calls.
 */
package androidx.databinding;

import java.util.Collections;
import java.util.List;

/** Maps layouts to generated bindings; a mapper lists the mappers of the modules it depends on. */
public abstract class DataBinderMapper {

    /**
     * This stub lacks the library's abstract getDataBinder and getLayoutId lookups.
     */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
