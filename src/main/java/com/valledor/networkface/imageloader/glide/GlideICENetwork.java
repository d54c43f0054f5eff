package com.valledor.networkface.imageloader.glide;

import android.content.Context;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry to Glide that hands out {@link GlideRequests}: Glide builds its request managers with
 * the factory of the app's module, {@link GlideConfiguration}.
 */
public final class GlideICENetwork {

    private GlideICENetwork() {
    }

    @NonNull
    public static Glide get(@NonNull Context context) {
        return Glide.get(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
