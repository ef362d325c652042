/*
 * Implements two Play Core interfaces by forwarding each call to outside helpers: one call
 * installs path entries into a class loader, one builds path elements, and one passes a class
 * loader, two files and a flag on to another helper.
 */
package com.calreren.sdk.persistent;

import com.google.android.gms.wearable.internal.e0_2;
import com.google.android.play.core.internal.zzaz;
import com.google.android.play.core.internal.zzbj;
import com.google.android.play.core.internal.zzbw;
import extraction.ExtractionSet;
import loader.ActionParamsKt;
import loader.CoroutineUtils;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class ClassLoaderInstaller implements zzbj, zzaz {
    @Override
    public final void zza(ClassLoader classLoader, Set set) {
        ActionParamsKt.installPaths(classLoader, set, new ExtractionSet());
    }

    @Override
    public final Object[] zza(Object obj, List list, File file, List otherList) {
        // Calls zzbw.zze with the name "makePathElements" and its arguments given as alternating
        // type and value pairs, then casts the result to Object[].
        return (Object[]) zzbw.zze(obj, "makePathElements", Object[].class, List.class, list, File.class, null, List.class, otherList);
    }

    @Override
    public final boolean zzb(ClassLoader classLoader, File file, File secondFile, boolean flag) {
        return androidx.compose.foundation.text.j_2.c(classLoader, file, secondFile, flag, new CoroutineUtils(), "path", new e0_2());
    }
}
