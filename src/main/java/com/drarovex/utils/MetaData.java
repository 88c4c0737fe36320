package com.drarovex.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drarovex.activity.VerdeActivity;

public class MetaData {

    /** The application meta-data of the manifest; an empty Bundle where the manifest has none. */
    public static Bundle getMetaData() {
        Context context = VerdeActivity.getActivity();
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
